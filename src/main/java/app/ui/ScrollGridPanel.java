package app.ui;

import java.awt.Adjustable;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import xdev.CXError;
import xdev.CXException;
import xdev.ID;

/**
 * The component represents a list of db-rows. It is composed of two scrollbars, the viewport and the content panel.
 * 
 */
public class ScrollGridPanel extends BaseComponent implements MouseWheelListener{
	/**
	 * Width of a scrollbar in pixels.
	 */
	private static final int SIZE = 16;

	/**
	 * Used scrollbar elements
	 */
	private ScrollBar vScrollBar;

	/**
	 * The horizontal and vertical scrollbars as well as the contentpanel and viewport.
	 */
	private ScrollBar hScrollBar;
	private GridContentPanel contentPanel;
	private GridContentPanel viewport;

	/**
	 * The registered component models.
	 */
	public PageList itemModels;

	/**
	 * The registry of created components.
	 */
	public ComponentList registry;

	/**
	 * The template list for building a contained component.
	 */
	private PageList templates;

	/**
	 * The current level.
	 */
	public int depth;

	/**
	 * Constructs the grid list using the provided model.
	 * 
	 * @param model  the related component model.
	 */
	public ScrollGridPanel(ComponentModel model){
		super(model);
		enabled = false; 
		vScrollBar = new ScrollBar(Adjustable.VERTICAL, 0, 0, 1.0, 1, this);
		vScrollBar.setVisible(this.model.getInt(PropertyKeys.SHOW_VSCROLLBAR) == 1);
		hScrollBar = new ScrollBar(Adjustable.HORIZONTAL, 0, 0, 1.0, 1, this);
		hScrollBar.setVisible(this.model.getInt(PropertyKeys.SHOW_HSCROLLBAR) == 1);
		contentPanel = new GridContentPanel(this, new GridBagLayout());
		// The viewport has no layout manager, so contentPanel keeps the negative offset set in
		// onScroll, and that offset is what scrolls it.
		viewport = new GridContentPanel(this, null);
		viewport.add(contentPanel);
		add(viewport);
		add(vScrollBar);
		add(hScrollBar);
		addMouseWheelListener(this);

		itemModels = new PageList();

		// keep the templates...
		Vector components = this.model.getList(PropertyKeys.TEMPLATES);
		templates = new PageList();
		// With no templates, one instance of this component's own model, created with -1, serves
		// as the only template.
		if (components.size() == 0) templates.add(model.instantiate(-1));
		else{
			for (int count = 0; count < components.size(); count++) templates.add(((RowTemplate)components.elementAt(count)).getModel());
		}

		registry = new ComponentList();
	}

	public void mouseWheelMoved(MouseWheelEvent event){
		// mouse wheel is only handled by the vertical scrollbar
		if (vScrollBar != null) vScrollBar.setValue(vScrollBar.getValue() + vScrollBar.getUnitIncrement() * event.getWheelRotation());
	}

	/**
	 * Returns the size of the contentpanel.
	 * 
	 * @return The size of the contentpanel.
	 */
	public Dimension getContentSize(){
		return contentPanel.getSize();
	}

	public void addItemModel(ComponentModel model){
		itemModels.add(model);
		// Copies are kept so later setId calls do not change them; addChildren looks up child
		// models by originalId.
		model.originalId = model.getId(PropertyKeys.ID).copy();
		model.originalParentId = model.getId(PropertyKeys.PARENT_ID).copy();
		if (model.getId(PropertyKeys.ID).type == 5 && model.component != null) ((ToggleField)model.component).setState(false);
	}

	public void onScroll(){
		contentPanel.setLocation(-hScrollBar.getValue(), -vScrollBar.getValue());
	}

	public void setCursor(Cursor cursor){
		super.setCursor(cursor);
		// The scrollbars always keep the default cursor, so a wait cursor shows only over the
		// content.
		if (vScrollBar != null) vScrollBar.setCursor(Cursor.getDefaultCursor());
		if (hScrollBar != null) hScrollBar.setCursor(Cursor.getDefaultCursor());
		if (contentPanel != null) contentPanel.setCursor(cursor);
		if (viewport != null) viewport.setCursor(cursor);
	}

	public void onUpdate(Object key){
		if (key.equals(PropertyKeys.SHOW_VSCROLLBAR)){
			if (model.getInt(key) == 1) vScrollBar.setVisible(true);
			else vScrollBar.setVisible(vScrollBar.getMaximum() > 0);
		}
		else if (key.equals(PropertyKeys.SHOW_HSCROLLBAR)){
			if (model.getInt(key) == 1) hScrollBar.setVisible(true);
			else hScrollBar.setVisible(hScrollBar.getMaximum() > 0);
		}
	}

	public void onBoundsChanged(Rectangle r){
		updateScrollBars();
	}

	public void onLayout(){
		// recompute the viewport...
		if (vScrollBar.isVisible()) onScroll();
	}

	/**
	 * Clears the current data of the grid list.
	 */
	public synchronized void clear(){
		Form rootPanel = getRootPanel();
		contentPanel.removeAll();
		contentPanel.setBounds(0, 0, 0, 0);
		registry.clear(rootPanel);
		// setValues(0, 0, 1.0, 0) removes all scroll range.
		if (hScrollBar.isVisible()) hScrollBar.setValues(0, 0, 1.0, 0);
		vScrollBar.setValues(0, 0, 1.0, 0);
		System.gc();
	}

	/**
	 * Loads the given data as content of the grid list.
	 * 
	 * @param data  the data to load.
	 * @throws CXException  if an error occures during loading the data.
	 */
	public synchronized void load(Vector data) throws CXException{
		try{
			// holds the panel which is the base for the whole hierarchy
			Form rootPanel = getRootPanel();

			// show wait cursor
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// always start at depth 0!
			depth = 0;

			// the current page of the component which builds the list representation
			int templateIndex = 0;
			// current column and row keys
			int columnKey = 0;
			int rowKey = 0;

			// counter and size of the list
			int listCount = 0;
			int listSize = data.size();

			// get reference ID for rows
			int tableNr = model.getId(PropertyKeys.ID).nr;

			// calculate the position of the next element
			int rowCount = 1;
			GridSection s = model.getGridLayout(PropertyKeys.GRID_LAYOUT).getRoot();
			int rows = s.arrangement.rows;
			int columns = s.arrangement.columns;
			boolean horizontal = s.arrangement.orientation != 1;

			// create top element
			if (s.header != null){
				// The header goes in grid row 1, the rows panel below it, and the footer after
				// that; GridBag coordinates start at 1 here.
				ScaledImageWidget pnl = createItem(contentPanel, s.header.itemId, null, rootPanel, -1, false);
				Layouts.constraints.set(1, rowCount++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, pnl.model.getInsets(PropertyKeys.INSETS));
				contentPanel.add(pnl, Layouts.constraints);
			}

			// create items
			GridContentPanel centerPnl = new GridContentPanel(this, new GridBagLayout());
			while (listCount < listSize){
				// create one row(and it's child components)
				ID rowID = new ID((byte)18, tableNr, (short)-1, -1);
				rowID.dbcNr = listCount;

				// set the binding and create the row
				templates.items[templateIndex].setId(PropertyKeys.ID, rowID);
				ComponentModel m = templates.items[templateIndex].instantiate(listCount);
				m.visible = true;
				m.setId(PropertyKeys.PARENT_ID, model.getId(PropertyKeys.ID).copy());
				ContentPanel row = new ContentPanel(m);
				row.setLayout(new GridBagLayout());
				registry.add(row);
				rootPanel.components.add(row);

				// get data and build the layout for the current row
				Hashtable values = (Hashtable)data.elementAt(listCount);
				buildLayout(s, row, values, rootPanel);

				// add the row to the base-component
				Layouts.constraints.set(columnKey + 1, rowKey + 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, model.getCellInsets());
				centerPnl.add(row, Layouts.constraints);

				// update the table...
				if (horizontal){
					// fill columns first
					columnKey++;
					if (columns > 0 && columnKey == columns){
						columnKey = 0;
						rowKey++;
						if (rowKey == rows) break;
					}
				}
				else{
					// fill rows first
					rowKey++;
					if (rows > 0 && rowKey == rows){
						rowKey = 0;
						columnKey++;
						if (columnKey == columns) break;
					}
				}

				// update the counters...
				listCount++;
				templateIndex++;
				// The templates are used in turn, so two templates alternate from row to row.
				if (templateIndex == templates.count) templateIndex = 0;

				// updatethe size of the contentpanel...
				updateSize();
			}
			Layouts.constraints.set(1, rowCount++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0));
			contentPanel.add(centerPnl, Layouts.constraints);
			if (s.footer != null){
				ScaledImageWidget pnl = createItem(contentPanel, s.footer.itemId, null, rootPanel, -1, false);
				Layouts.constraints.set(1, rowCount, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, pnl.model.getInsets(PropertyKeys.INSETS));
				contentPanel.add(pnl, Layouts.constraints);
			}

			// perform the final layout step...
			updateSize();

			// notify the visible components that are not rows...
			for (int count = 0; count < registry.count; count++){
				if (registry.items[count].model.visible && registry.items[count].model.getId(PropertyKeys.ID).type != 18){
					registry.items[count].model.eventHandler.fireEvent(1, null, true);
				}
			}

			// reset cursor
			setCursor(cursor);
		}
		catch (Exception e){
			e.printStackTrace();
			setCursor(cursor);
			// Any failure while loading is reported as CXError 29.
			throw new CXException(new CXError(29));
		}
	}

	private void updateSize(){
		// The panel is sized to its preferred size and validated before the scrollbars are
		// computed; this runs after each row, so the bars follow the growth.
		contentPanel.setSize(contentPanel.getPreferredSize());
		contentPanel.validate();
		updateScrollBars();
	}

	private void buildLayout(GridSection section, Container container, Hashtable values , Form panel){
		Insets insets;
		Container c;
		GridContentPanel p;
		Vector vec;
		GridSection subSection;
		ScaledImageWidget lbl;

		// depth is shared across the recursion; level starts from it and goes up once for each
		// nested item, so nested instances get higher levels.
		depth++;
		int level = depth;
		for (int count = 0; count < section.getElementCount(); count++){
			ElementBase me = section.getElement(count);
			c = null;
			insets = null;
			if (me instanceof SizedElement){
				lbl = createItem(container, ((SizedElement)me).itemId, values, panel, level, false);
				c = lbl;
				insets = lbl.model.getInsets(PropertyKeys.INSETS);
			}
			else{
				// its a container component
				subSection = (GridSection)me;

				p = new GridContentPanel(this, new GridBagLayout());
				insets = new Insets(0, 0, 0, 0);
				int columnIndex = 0;
				int rowIndex = 0;
				int rowCount = 1;
				int rows = subSection.arrangement.rows;
				int columns = subSection.arrangement.columns;
				boolean horizontal = subSection.arrangement.orientation != 1;

				if (subSection.header != null){
					lbl = createItem(contentPanel, subSection.header.itemId, values, panel, level, true);
					Layouts.constraints.set(1, rowCount++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, lbl.model.getInsets(PropertyKeys.INSETS));
					p.add(lbl, Layouts.constraints);
				}

				GridContentPanel tmpP = new GridContentPanel(this, new GridBagLayout());
				// Under the section's dataKey, values holds one Hashtable per nested item.
				vec = (Vector)values.get(new Integer(subSection.dataKey));
				for (int vecCount = 0; vecCount < vec.size(); vecCount++){
					level++;
					GridContentPanel lp = new GridContentPanel(this, new GridBagLayout());
					buildLayout(subSection, lp, (Hashtable)vec.elementAt(vecCount), panel);
					Layouts.constraints.set(columnIndex + 1, rowIndex + 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0));
					tmpP.add(lp, Layouts.constraints);
					if (horizontal){
						// fill columns first
						columnIndex++;
						if (columns > 0 && columnIndex == columns){
							columnIndex = 0;
							rowIndex++;
							if (rowIndex == rows) break;
						}
					}
					else{
						// fill rows first
						rowIndex++;
						if (rows > 0 && rowIndex == rows){
							rowIndex = 0;
							columnIndex++;
							if (columnIndex == columns) break;
						}
					}
				}
				Layouts.constraints.set(1, rowCount++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0));
				p.add(tmpP, Layouts.constraints);
				if (subSection.footer != null){
					lbl = createItem(contentPanel, subSection.footer.itemId, values, panel, level, true);
					Layouts.constraints.set(1, rowCount, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, lbl.model.getInsets(PropertyKeys.INSETS));
					p.add(lbl, Layouts.constraints);
				}
				c = p;
			}
			// Element grid positions are zero-based, which is why one is added to each.
			Layouts.constraints.set(me.column + 1, me.row + 1, me.columnSpan, me.rowSpan, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets);
			container.add(c, Layouts.constraints);
		}
	}

	private ScaledImageWidget createItem(Container container, ID itemID, Hashtable values, Form panel, int level, boolean recursive){
		ScaledImageWidget lbl;
		lbl = new ScaledImageWidget(itemModels.get(itemID).instantiate(level));
		registry.add(lbl);
		panel.components.add(lbl);
		if (values != null) applyBindings(lbl.model, values, recursive);
		// Event 0 fires after bindings are applied and before any children exist.
		lbl.model.eventHandler.fireEvent(0, null, false);
		addChildren(itemID, lbl, values, panel, level, recursive);
		return lbl;
	}

	private void addChildren(ID itemID, BaseComponent parent, Hashtable values, Form panel, int level, boolean recursive){
		BaseComponent child;
		ComponentModel childModel;
		PageList children = itemModels.getChildren(itemID);
		for (int count = 0; count < children.count; count++){
			childModel = children.items[count].instantiate(level);
			if (values != null) applyBindings(childModel, values, recursive);
			child = AppState.pageLoader.createWidget(childModel);
			child.setVisibleInternal(childModel.visible);
			registry.add(child);
			panel.components.add(child);
			child.model.eventHandler.fireEvent(0, null, false);
			byte type = childModel.getId(PropertyKeys.ID).type;
			// Type 15 children fill a cell of a DragListener parent at CELL_POSITION, and type 14
			// children become pages of a SlideShow parent; a parent of any other kind would make
			// these casts fail.
			if (type == 15){
				((DragListener)parent).addCell((Cell)child, childModel.getInt(PropertyKeys.CELL_POSITION));
			}
			else if (type == 14){
				((SlideShow)parent).addPanel((ContentPanel)child);
			}
			else{
				parent.addChild(child);
			}

			// update...
			if (type != 21){
				childModel.setDirty(false);
				child.refreshState();
			}

			// get children...
			addChildren(childModel.originalId, child, values, panel, level, recursive);
		}
	}

	private void applyBindings(ComponentModel model, Hashtable values, boolean recursive){
		applyBindings(model, model.getId(PropertyKeys.ID), values, recursive);
	}

	private void applyBindings(ComponentModel model, ID itemID, Hashtable values, boolean recursive){
		Vector vec = new Vector();
		Object key;
		CellValueBinding sb;
		Vector children;

		for (Enumeration keys = values.keys(); keys.hasMoreElements();){
			key = keys.nextElement();
			if (key instanceof CellValueBinding){
				sb = (CellValueBinding)key;
				if (sb.identifier.equalsWithoutDbcNr(itemID)){
					// Bindings of kind 1 are applied last; all others are moved to the front and
					// applied first.
					if (sb.kind == 1) vec.addElement(sb);
					else vec.insertElementAt(sb, 0);
				}
			}
			else{
				// A key that is not a binding maps to a Vector of Hashtables; the search goes only
				// one level deeper, because the inner call passes false.
				if (recursive){
					// its a subset of stuff, recurse...
					children = (Vector)values.get(key);
					for (int vCount = 0; vCount < children.size(); vCount++) applyBindings(model, itemID, (Hashtable)children.get(vCount), false);
				}
			}
		}

		for (int count = 0; count < vec.size(); count++){
			sb = (CellValueBinding)vec.elementAt(count);
			sb.applyValue(model, values.get(sb));
		}
	}

	// utility methods...
	private void updateScrollBars(){
		Dimension d = contentPanel.getSize();
		int height = d.height;
		int width = d.width;
		Rectangle clip = model.getClipBounds();

		// reset the scrollbars...calculate if scrollbars must be keep visible...
		if (height > clip.height && width > clip.width) layoutScrollBars(true, true, clip, height, width);
		else if (height > clip.height) layoutScrollBars(true, width > clip.width - SIZE, clip, height, width);
		else if (width > clip.width) layoutScrollBars(height > clip.height - SIZE, true, clip, height, width);
		else layoutScrollBars(false, false, clip, height, width);

		// keep the viewport updated
		viewport.setBounds(0, 0, clip.width - (vScrollBar.isVisible() ? SIZE : 0), clip.height - (hScrollBar.isVisible() ? SIZE : 0));
	}

	private final void layoutScrollBars(boolean showV, boolean showH, Rectangle clip, int height, int width){
		if (showH){
			// The range is the overflow plus the space taken by the other bar: width 500, clip
			// width 200 and a vertical bar give a maximum of 316 and a page size of 184/500 =
			// 0.368.
			double pageSize = (double)(clip.width - ((showV) ? SIZE : 0)) / (double)width;
			hScrollBar.setValues(0, width - clip.width + ((showV) ? SIZE : 0), pageSize, 0);
		}
		else hScrollBar.setValues(0, 0, 1.0, 0);
		if (showV){
			double pageSize = (double)(clip.height - ((showH) ? SIZE : 0)) / (double)height;
			// consume the space and set the limits at all times!
			vScrollBar.setValues(0, height - clip.height + ((showH) ? SIZE : 0), pageSize, 0);
		}
		else vScrollBar.setValues(0, 0, 1.0, 0);

		// The property flags can keep a bar visible even without overflow, so placeScrollBars
		// reads the visibility back instead of using showV and showH.
		hScrollBar.setVisible(showH || model.getInt(PropertyKeys.SHOW_HSCROLLBAR) == 1);
		vScrollBar.setVisible(showV || model.getInt(PropertyKeys.SHOW_VSCROLLBAR) == 1);

		placeScrollBars(clip);
	}

	private void placeScrollBars(Rectangle clip){
		boolean showV = vScrollBar.isVisible();
		boolean showH = hScrollBar.isVisible();

		if (showV){
			vScrollBar.setBounds(clip.width - SIZE, 0, SIZE, clip.height - ((showH) ? SIZE : 0));
			vScrollBar.applyStyle(model.getStyle(PropertyKeys.VSCROLLBAR_STYLE));
		}
		if (showH){
			hScrollBar.setBounds(0, clip.height - SIZE, clip.width - ((showV) ? SIZE : 0), SIZE);
			hScrollBar.applyStyle(model.getStyle(PropertyKeys.HSCROLLBAR_STYLE));
		}

		// keep the viewport updated
		viewport.setBounds(0, 0, clip.width - (showV ? SIZE : 0), clip.height - (showH ? SIZE : 0));
	}
}
