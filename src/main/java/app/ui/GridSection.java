package app.ui;

import java.awt.Dimension;
import java.io.DataInput;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import xdev.CXError;
import xdev.CXException;
import xdev.ID;
import xdev2.PageInfo;

/**
 * A section of a grid list: its elements (items and nested sections), an optional header and
 * footer, how its entries are arranged, and the virtual table (dataKey) its entries come from.
 * load turns the table into one Hashtable per entry: each binding of the section maps to its
 * value, and each nested section's dataKey maps to the entries of that section.
 */
public class GridSection extends ElementBase implements ElementOwner {
  public Layouts arrangement = new Layouts();
  public int dataKey;
  public boolean root;
  public SizedElement header;
  public SizedElement footer;
  public Vector rows = new Vector();
  private Vector elements = new Vector();
  private Vector bindings = new Vector();

  /**
   * Stream order: cell, span and size as six ints (as SizedElement), the arrangement's rows,
   * columns and orientation byte, the data key, a flag and the header, a flag and the footer,
   * then the element count and per element a kind byte (0 item, 1 section) and the element.
   */
  public GridSection(GridSection parent, DataInput in, boolean root) throws IOException {
    super(parent, in.readInt(), in.readInt(), in.readInt(), in.readInt(), new Dimension(in.readInt(), in.readInt()));
    this.root = root;
    this.arrangement.rows = in.readInt();
    this.arrangement.columns = in.readInt();
    this.arrangement.orientation = in.readByte();
    this.dataKey = in.readInt();
    if (in.readBoolean()) this.header = new SizedElement(this, in);
    if (in.readBoolean()) this.footer = new SizedElement(this, in);
    for (int i = in.readInt(); i > 0; i--) {
      this.elements.addElement(in.readByte() == 0 ? new SizedElement(this, in) : new GridSection(this, in, false));
    }
  }

  public int getElementCount() {
    return this.elements.size();
  }

  public ElementBase getElement(int index) {
    return (ElementBase)this.elements.elementAt(index);
  }

  /**
   * Keeps the bindings whose component lies in this section (an item, its header or footer, or
   * a child of one of them in list) and hands the rest to the nested sections.
   */
  public void bind(PageList list, CellValueBinding[] valueSourceList) {
    Vector ids = new Vector();
    if (this.header != null) collect(list, this.header.itemId, ids);
    if (this.footer != null) collect(list, this.footer.itemId, ids);
    for (int i = 0; i < getElementCount(); i++) {
      if (getElement(i) instanceof SizedElement) collect(list, ((SizedElement)getElement(i)).itemId, ids);
      else ((GridSection)getElement(i)).bind(list, valueSourceList);
    }
    this.bindings.removeAllElements();
    for (int i = 0; i < valueSourceList.length; i++) {
      for (int j = 0; j < ids.size(); j++) {
        if (valueSourceList[i].identifier.equalsWithoutDbcNr((ID)ids.elementAt(j))) {
          this.bindings.addElement(valueSourceList[i]);
          break;
        }
      }
    }
  }

  private void collect(PageList list, ID id, Vector ids) {
    ids.addElement(id);
    PageList children = list.getChildren(id);
    for (int i = 0; i < children.count; i++) collect(list, children.items[i].originalId, ids);
  }

  /**
   * dataSourceTable maps each table id (an Integer) to its virtual table. Error 29 when the
   * section's table is missing.
   */
  public void load(Hashtable dataSourceTable) throws CXException {
    this.rows = entries(dataSourceTable, null, -1);
  }

  /**
   * The entries of this section. Inside an entry of an outer table, only the rows whose column
   * of the same name as the outer table's first column holds the outer entry's value belong to
   * it; a table without such a column gives all its rows.
   */
  private Vector entries(Hashtable sources, PageInfo outer, int outerRow) throws CXException {
    PageInfo table = (PageInfo)sources.get(Integer.valueOf(this.dataKey));
    if (table == null) throw new CXException(new CXError(29, "no table " + this.dataKey));
    int link = outer == null ? -1 : table.indexOfColumn(outer.getColumn(0).label);
    Vector result = new Vector();
    for (int r = 0; r < table.getRowCount(); r++) {
      if (link >= 0 && !String.valueOf(table.getValue(r, link)).equals(String.valueOf(outer.getValue(outerRow, 0)))) continue;
      Hashtable entry = new Hashtable();
      for (int b = 0; b < this.bindings.size(); b++) {
        CellValueBinding binding = (CellValueBinding)this.bindings.elementAt(b);
        int column = table.indexOfColumn(binding.column);
        if (column >= 0) entry.put(binding, String.valueOf(table.getValue(r, column)));
      }
      for (int i = 0; i < getElementCount(); i++) {
        if (getElement(i) instanceof GridSection) {
          GridSection nested = (GridSection)getElement(i);
          entry.put(Integer.valueOf(nested.dataKey), nested.entries(sources, table, r));
        }
      }
      result.addElement(entry);
    }
    return result;
  }
}
