/*
 * A container that stacks Cell children from the top in the order of the cells vector, which
 * follows their CELL_POSITION, and lets a cell be dragged to a new place. addCell inserts a cell
 * by position and lays all cells out again. A press finds the cell under the pointer and brings it
 * to the front, a drag moves it vertically, and a release reinserts it by where its middle lies.
 * It then numbers every position 0 to n-1 and stacks the cells again.
 */
package app.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * A drag container: its cells stand one below the other in the order of their CELL_POSITION, and
 * a cell dragged to another place takes that position.
 */
public class DragListener extends BaseComponent implements MouseListener, MouseMotionListener {
  private Vector cells = new Vector();
  private Cell dragged;
  private Point grab;

  public DragListener(ComponentModel model) {
    super(model);
    this.dragListener = this;
  }

  public void addCell(Cell cell, int position) {
    cell.model.setInt(CELL_POSITION, position);
    int index = 0;
    // The cell goes after every cell whose position is lower or equal, so equal positions keep the
    // order they were added in; positions [0, 2, 2] with a new 2 give index 3.
    while (index < this.cells.size() && ((Cell)this.cells.elementAt(index)).model.getInt(CELL_POSITION) <= position) {
      index++;
    }
    this.cells.insertElementAt(cell, index);
    addChild(cell);
    layoutCells();
  }

  /**
   * Stacks the cells from the top in their order.
   */
  private void layoutCells() {
    int y = 0;
    for (int i = 0; i < this.cells.size(); i++) {
      Cell cell = (Cell)this.cells.elementAt(i);
      // The model gets the same bounds as the component, and each cell's model height moves the
      // next cell down.
      cell.model.setBounds(0, y, cell.model.getInt(PropertyKeys.WIDTH), cell.model.getInt(PropertyKeys.HEIGHT));
      cell.setBounds(0, y, cell.model.getInt(PropertyKeys.WIDTH), cell.model.getInt(PropertyKeys.HEIGHT));
      y += cell.model.getInt(PropertyKeys.HEIGHT);
    }
    repaint();
  }

  protected void paintSelf(Graphics g) {
    Dimension size = getSize();
    paintGradientFill(g, 0, 0, size.width, size.height);
    paintBackgroundImage(g, 0, 0, size.width, size.height);
    paintBevelBorder(g, size.width, size.height);
  }

  private Cell cellOf(MouseEvent e) {
    Component c = (Component)e.getSource();
    // The event source may be a component inside a cell, so parents are searched. Outside any cell
    // this returns null and no drag starts.
    while (c != null && !this.cells.contains(c)) {
      c = c.getParent();
    }
    return (Cell)c;
  }

  public void mousePressed(MouseEvent e) {
    this.dragged = cellOf(e);
    if (this.dragged != null) {
      this.grab = e.getPoint();
      // Z order 0 puts the cell in front, so it paints above the others while it moves.
      getContentContainer().setComponentZOrder(this.dragged, 0);
    }
  }

  public void mouseDragged(MouseEvent e) {
    if (this.dragged != null) {
      Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getPoint(), getContentContainer());
      // The grab offset keeps the cell from jumping under the pointer, and x stays 0, so the cell
      // only moves up and down.
      this.dragged.setLocation(0, p.y - this.grab.y);
    }
  }

  /**
   * The cell goes to the place its middle was dropped on.
   */
  public void mouseReleased(MouseEvent e) {
    if (this.dragged != null) {
      int middle = this.dragged.getY() + this.dragged.getHeight() / 2;
      // The dragged cell is removed before the search, so it is never compared with itself. With
      // the other middles at 20 and 60, a drop whose middle is 45 gives index 1.
      this.cells.removeElement(this.dragged);
      int index = 0;
      while (index < this.cells.size() && ((Cell)this.cells.elementAt(index)).getY() + ((Cell)this.cells.elementAt(index)).getHeight() / 2 < middle) {
        index++;
      }
      this.cells.insertElementAt(this.dragged, index);
      this.dragged = null;
      // Positions are numbered again from 0, so CELL_POSITION matches the new order.
      for (int i = 0; i < this.cells.size(); i++) {
        ((Cell)this.cells.elementAt(i)).model.setInt(CELL_POSITION, i);
      }
      layoutCells();
    }
  }


  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
  }
}
