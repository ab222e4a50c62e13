/*
 * Draws and drives a list whose items, selection and row count come from the component model. Its
 * mode is taken from the kind byte of the VALUE_SOURCE data type. Kind 10 shows its visible rows
 * at all times. Kind 11 shows the selected item in a header row with an arrow button and opens its
 * rows on demand. Opening a kind-11 box lifts it out of its parent onto the root form, and closing
 * it puts it back at its saved location and child index. onBoundsChanged sets the margins, font
 * metrics and row height that painting and hit testing read, and writes the resulting height back
 * to the model.
 */
package app.ui;

import java.awt.Adjustable;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * This class provides the visual representation for
 * combo boxes and lists. The same class is used for
 * both varieties: kind 11 is a drop-down with an arrow
 * button that pops up its item list, kind 10 is a plain
 * list that allows multiple selection with the control key.
 */
public class ComboBoxView extends BaseComponent implements MouseListener, MouseMotionListener {

  /**
   * Inner class that displays a square at the top right of a
   * drop-down combo box and toggles its item list.
   */
  private class ArrowButton extends Surface implements MouseListener {

    /**
     * Besides this button's own toggle handling, presses also reach a SelectionMouseHandler built
     * from the owner's model and the owner view.
     */
    ArrowButton(ComboBoxView parent) {
      super(parent.model);
      this.arrowX = new int[3];
      this.arrowY = new int[3];
      
      this.owner = parent;
      addMouseListener(new SelectionMouseHandler(parent.model, parent));
      addMouseListener(this);
    }

    public void paintContent(Graphics g) {
      Dimension bounds;

      bounds = getSize();
      g.setColor(this.owner.model.getColor(PropertyKeys.ARROW_BG_COLOR).getValue());
      g.fillRect(0, 0, bounds.width, bounds.height);
      g.setColor(
          this.owner.model.getColor(PropertyKeys.BEVEL_HIGHLIGHT).getValue());
      // Draws a two-pixel bevel: highlight and light lines on the top and left edges, dark and
      // shadow lines on the bottom and right, the second line one pixel inside the first.
      g.drawLine(0, 0, bounds.width - 2, 0);
      g.drawLine(0, 0, 0, bounds.height - 2);
      g.setColor(this.owner.model.getColor(PropertyKeys.BEVEL_DARK).getValue());
      g.drawLine(0, bounds.height - 1, bounds.width - 1,
          bounds.height - 1);
      g.drawLine(bounds.width - 1, 0, bounds.width - 1,
          bounds.height - 1);
      g.setColor(this.owner.model.getColor(PropertyKeys.BEVEL_LIGHT).getValue());
      g.drawLine(1, 1, bounds.width - 3, 1);
      g.drawLine(1, 1, 1, bounds.height - 3);
      g.setColor(this.owner.model.getColor(PropertyKeys.BEVEL_SHADOW).getValue());
      g.drawLine(1, bounds.height - 2, bounds.width - 2,
          bounds.height - 2);
      g.drawLine(bounds.width - 2, 1, bounds.width - 2,
          bounds.height - 2);
      g.setColor(this.owner.model.getColor(PropertyKeys.ARROW_COLOR).getValue());
      // onBoundsChanged lays the button out as a square, so the width serves both axes. For a
      // 16-pixel button the points are (5,6), (12,6) and (8,10), a downward arrow 7 pixels wide
      // and 4 tall; the arrays are reused on every paint.
      this.arrowOrigin = new Point(bounds.width / 2 - 3,
          bounds.width / 2 - 2);
      this.arrowX[0] = this.arrowOrigin.x;
      this.arrowY[0] = this.arrowOrigin.y;
      this.arrowX[1] = this.arrowOrigin.x + 7;
      this.arrowY[1] = this.arrowOrigin.y;
      this.arrowX[2] = this.arrowOrigin.x + 3;
      this.arrowY[2] = this.arrowOrigin.y + 4;
      g.fillPolygon(this.arrowX, this.arrowY, 3);
    }

    public void mousePressed(MouseEvent e) {
      // Every press flips the state, so one press opens the list and the next closes it.
      this.owner.toggleExpanded();
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
        
    private int[] arrowX;
    private int[] arrowY;
    private Point arrowOrigin;
    private ComboBoxView owner;
  }

  public ComboBoxView(ComponentModel model) {
    super(model);
    addMouseListener(this);
    // kind is fixed here; a later change to VALUE_SOURCE neither adds nor removes the arrow
    // button.
    this.kind = model.getDataType(PropertyKeys.VALUE_SOURCE).type;
    
    if (this.kind == 11) {
      this.arrowButton = new ArrowButton(this);
      add(this.arrowButton);
      // Mouse motion is tracked only for drop-downs, so hoverIndex stays -1 for plain lists.
      addMouseMotionListener(this);
    }
    
    // Creates the scroll bar at once when the initial items outnumber the visible rows.
    rebuildScrollBar();
  }

  public void onUpdate(Object propertyKey) {
    // Only item changes are handled, because the scroll range depends on the item count.
    if (propertyKey.equals(PropertyKeys.ITEMS)) {
      rebuildScrollBar();
      this.model.setDirty(false);
      this.model.refresh();
    }
  }

  /**
   * With 10 items and 4 visible rows, range is 6 and the visible extent is 0.4. With no more items
   * than rows the bar is removed and dropped, so painting and hit tests start at the first item.
   */
  private void rebuildScrollBar() {
    ListModel items;
    int range;
    double visibleExtent;
    int visibleRows;

    visibleRows = this.model.getInt(PropertyKeys.VISIBLE_ROWS);
    items = this.model.getList(PropertyKeys.ITEMS);
    range = items.size() - visibleRows;
    if (range > 0) {
      visibleExtent = (double) visibleRows / (double) items.size();
      if (this.scrollBar == null) {
        this.scrollBar = new ScrollBar(
            Adjustable.VERTICAL, 0, range, visibleExtent, 1, this);
      } else {
        // Reuses the existing bar; its range and extent follow the new item count.
        this.scrollBar.setValues(0, range, visibleExtent, 0);        
      }
      add(this.scrollBar);
    } else if (this.scrollBar != null) {
      remove(this.scrollBar);
      this.scrollBar = null;
    }
  }

  public void onBoundsChanged(Rectangle rc) {
    // Caches margins, font metrics and row height for painting and hit tests. Margins are read as
    // top, left, bottom, right, and the row height is the font height plus 2 pixels.
    this.margins = this.model.getMargins();
    this.fontMetrics = getFontMetrics(this.model.getFont());
    this.rowHeight = this.fontMetrics.getHeight() + 2;
    visible = false;
    if (this.kind == 11) {
      this.textBaseline = this.fontMetrics.getHeight()
          - this.fontMetrics.getMaxDescent();
      this.headerHeight = this.fontMetrics.getHeight() + 2;
      // Example for a drop-down with font height 14, top and bottom margins of 2 and 4 visible
      // rows: rowHeight and headerHeight are 16. Collapsed height is then 16 + 2 + 2 = 20, and
      // expanded height is 20 + 4 * 16 = 84.
      if (this.expanded) {
        rc.height = this.headerHeight + this.margins[0] + this.margins[2]
            + this.model.getInt(PropertyKeys.VISIBLE_ROWS)
            * this.rowHeight;        
        // The height goes into both rc and the model, and mousePressed reads HEIGHT from the model
        // for its bounds check.
        this.model.setInt(PropertyKeys.HEIGHT, rc.height);
      } else {
        rc.height = this.headerHeight + this.margins[0] + this.margins[2];
        this.model.setInt(PropertyKeys.HEIGHT, rc.height);
      }
    } else {
      // A plain list is always treated as expanded and has no header, so its rows start right
      // under the top margin.
      this.expanded = true;
      this.textBaseline = this.fontMetrics.getHeight()
          - this.fontMetrics.getMaxDescent();
      this.headerHeight = 0;
      // With the figures above, a plain list gets 4 * 16 + 2 + 2 = 68 pixels.
      rc.height = this.model.getInt(PropertyKeys.VISIBLE_ROWS)
          * this.rowHeight + this.margins[0] + this.margins[2];
      this.model.setInt(PropertyKeys.HEIGHT, rc.height);
    }

    visible = true;
    if (this.scrollBar != null) {
      // Restores the position captured in onScroll.
      this.scrollBar.setValue(this.scrollOffset);
      // The bar is 16 pixels wide at the right edge, inside the right margin, and spans from below
      // the header to the bottom margin; a collapsed drop-down hides it.
      this.scrollBar.setBounds(rc.width - this.margins[3] - 16,
          this.margins[0] + this.headerHeight, 16,
          rc.height - this.margins[0] - this.margins[2]
              - this.headerHeight);
      this.scrollBar.setVisible(this.expanded);
    }
    
    if (this.arrowButton != null) {
      // The arrow button is a square of headerHeight at the top right, inside the top and right
      // margins.
      this.arrowButton.setBounds(rc.width - this.headerHeight
          - this.margins[3], this.margins[0], this.headerHeight,
          this.headerHeight);
    }
  }

  public void toggleExpanded() {
    setExpanded(!this.expanded);
  }

  public void setExpanded(boolean setPopup) {
    Rectangle rc;
    Form root;
    Point location;

    root = getRootPanel();
    // The flag changes before the move, so the refresh and the next paint already use the new
    // state.
    this.expanded = setPopup;
    this.model.setDirty(false);
    this.model.refresh();
    if (setPopup) {
            
      // move the combo box to the main panel
      // and remember its original parent and location
      root.popup = this;
      // getLocation returns a fresh Point each call. savedLocation therefore keeps the local
      // position while the second copy is rewritten by toContainerOrigin for the root.
      this.savedParent = getParent();
      this.savedLocation = getLocation();
      location = getLocation();
      toContainerOrigin(location);
      this.savedParent.remove(this);
      setLocation(location);
      // Index 0 makes the box the first child of the root, which AWT paints above the other
      // children, so the open list covers its siblings.
      root.add(this, 0);
      rc = getBounds();
      root.repaint(rc.x, rc.y, rc.width, rc.height);
    } else if (this.savedParent != null) {
            
      // move the combo box back to its original position
      // and restore the previously saved data
      root.popup = null;
      // Reached only after an earlier expand has saved a parent; otherwise closing just updates
      // the flag and refreshes.
      root.remove(this);
      setLocation(this.savedLocation);
      // Reinserting at the model's CHILD_INDEX restores the box's place in its parent's child
      // order.
      this.savedParent.add(this,
          this.model.getInt(PropertyKeys.CHILD_INDEX));
      rc = getBounds();
      this.savedParent.repaint(rc.x, rc.y, rc.width, rc.height);
    }
  }

  public void refreshState() {
    // The scroll bar and arrow button are separate children, so their state is refreshed
    // explicitly after this component's own.
    super.refreshState();
    if (this.scrollBar != null) {
      this.scrollBar.refreshState();
    }
    if (this.arrowButton != null) {
      this.arrowButton.refreshState();
    }
  }

  public void paintSelf(Graphics g) {
    Rectangle bounds;

    bounds = this.model.getBounds();
    paintGradientFill(g, 0, 0, bounds.width, bounds.height);
    if (this.kind == 11) {
      int nSelection;
      ListModel items;

      // Rows are painted before the header text, and a FOREGROUND line marks where the header
      // ends.
      if (this.expanded) {
        paintItems(g);
        g.setColor(this.model.getColor(PropertyKeys.FOREGROUND).getValue());
        g.drawLine(0, this.headerHeight + this.margins[0], bounds.width,
            this.headerHeight + this.margins[0]);
      }
      
      items = this.model.getList(PropertyKeys.ITEMS);
      // With a negative index (no selection) the header stays empty.
      nSelection = items.getSelectedIndex();
      if (nSelection >= 0) {
        g.setColor(this.model.getColor(PropertyKeys.FOREGROUND).getValue());
        g.setFont(this.model.getFont());
        g.drawString(items.getItem(nSelection), this.margins[1] + 2,
            this.margins[0] + this.textBaseline);
      }
    } else {
      paintItems(g);
    }

    // The bevel is drawn last so nothing painted earlier covers it.
    paintBevelBorder(g, bounds.width, bounds.height);
  }

  private void paintItems(Graphics g) {
    int y;
    int endIndex;
    int index;
    int nScrollbarWidth;
    int startIndex;
    ListModel items;

    g.setColor(this.model.getColor(PropertyKeys.FOREGROUND).getValue());
    g.setFont(this.model.getFont());
    // index counts drawn rows from 0 while i is the item position. A row's y depends only on
    // index, so the first visible item always sits at the top.
    index = 0;
    items = this.model.getList(PropertyKeys.ITEMS);
    if (this.scrollBar != null) {
      // Example: 10 items, 4 visible rows and scroll value 6 draw items 6 through 9.
      startIndex = this.scrollBar.getValue();
      endIndex = startIndex + this.model.getInt(PropertyKeys.VISIBLE_ROWS);
      nScrollbarWidth = 16;
    } else {
      startIndex = 0;
      endIndex = items.size();
      nScrollbarWidth = 0;
    }
    
    for (int i = startIndex; i < endIndex; ++i) {
      // Drop-downs highlight the row under the mouse, while plain lists highlight every selected
      // item. The kind is read again from the model here, not from the kind field.
      if ((this.model.getDataType(PropertyKeys.VALUE_SOURCE).type == 11 && this.hoverIndex == i)
          || (this.model.getDataType(PropertyKeys.VALUE_SOURCE).type == 10 && items.isSelected(i))) {
        g.setColor(this.model.getColor(PropertyKeys.SELECTION_COLOR).getValue());
        // The highlight spans from the left margin to the right margin, less 16 pixels when the
        // scroll bar is present.
        g.fillRect(this.margins[1],
            this.margins[0] + index * this.rowHeight + this.headerHeight,
            this.model.getInt(PropertyKeys.WIDTH) - this.margins[1]
                - this.margins[3] - nScrollbarWidth, this.rowHeight);
        g.setColor(
            this.model.getColor(PropertyKeys.SELECTED_TEXT_COLOR).getValue());
      } else {
        g.setColor(this.model.getColor(PropertyKeys.FOREGROUND).getValue());
      }
      
      y = this.margins[0] + index * this.rowHeight + this.textBaseline
          + this.headerHeight;
      g.drawString(items.getItem(i), this.margins[1] + 2, y);
      ++index;
    }
  }

  public void mousePressed(MouseEvent e) {
    // Any press on a closed drop-down opens it, wherever the press lands.
    if (this.kind == 11 && !this.expanded) {
      setExpanded(true);
    } else if (this.kind == 10
        || (this.kind == 11 && this.expanded)) {
      // Only do something if the event occurred inside the
      // item area of the combo box.
      int cx = e.getPoint().x;
      int cy = e.getPoint().y;
      // Strict bounds exclude the header, the margins and the scroll bar strip, so presses on
      // those areas do nothing here.
      if (cx > this.margins[1] && cy > this.margins[0] + this.headerHeight
          && cy < this.model.getInt(PropertyKeys.HEIGHT) - this.margins[2]
          && cx < this.model.getInt(PropertyKeys.WIDTH) - this.margins[3]
              - (this.scrollBar != null ? 16 : 0)) {
        int nIndex;

        nIndex = indexAt(e.getPoint());
        if (nIndex >= 0) {
          ListModel items;

          items = this.model.getList(PropertyKeys.ITEMS);
          // A control-click toggles one entry of the selection vector and leaves the others as
          // they are; without control or multiSelect, select(nIndex) is used instead.
          if (this.kind == 10 && e.isControlDown() && items.multiSelect) {
            // toggle the clicked item in a multi-selection list
            boolean selected = !items.isSelected(nIndex);
            items.selection.setElementAt(selected
                ? Boolean.TRUE
                : Boolean.FALSE, nIndex);
          } else {
                        
            // select the clicked item
            items.select(nIndex);
          }

          // the change event is fired for every click on an item,
          // even if the selection did not change
          this.model.eventHandler.fireEvent(12, e, true);
        }
        // Runs after every press inside the item area, even one below the last item; for an open
        // drop-down this moves it back into its saved parent.
        setExpanded(false);
      }
    }
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
    // Only an open box tracks hovering, and it refreshes only when the row under the mouse
    // changes; indexAt gives -1 off the item list.
    if (this.expanded) {
      int nIndex;

      nIndex = indexAt(e.getPoint());
      if (nIndex != this.hoverIndex) {
        this.hoverIndex = nIndex;
        this.model.refresh();
      }
    }
  }

  private int indexAt(Point pt) {
    int index;
    ListModel items;

    // Example: top margin 2, header 16, row height 16 and y = 50 give (50 - 2 - 16) / 16 = 2, and
    // with scroll value 3 the result is item 5. Results outside 0 to size - 1 become -1.
    index = (pt.y - this.margins[0] - this.headerHeight) / this.rowHeight
        + (this.scrollBar != null ? this.scrollBar.getValue() : 0);
    items = this.model.getList(PropertyKeys.ITEMS);
    if (index < 0 || index >= items.size()) {
      index = -1;
    }
    return (index);
  }

  public void onScroll() {
    // Saves the position so onBoundsChanged can restore it after a relayout.
    this.scrollOffset = this.scrollBar != null ? this.scrollBar.getValue() : 0;
    this.model.refresh();
  }
    
  private ArrowButton arrowButton;
  private ScrollBar scrollBar;
  /**
   * Starts closed; onBoundsChanged sets it to true for plain lists.
   */
  private boolean expanded = false;
  private int headerHeight;
  private int rowHeight;
  private int textBaseline;
  private byte kind;
  private int[] margins;
  private FontMetrics fontMetrics;
    
  private Container savedParent;
  private Point savedLocation;
  /**
   * -1 means no row is hovered.
   */
  private int hoverIndex = -1;
  private int scrollOffset = 0;
}
