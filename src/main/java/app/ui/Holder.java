package app.ui;

import java.io.DataInput;
import java.io.IOException;
import java.util.Hashtable;

import xdev.CXException;

/**
 * This class holds the root grid section read from a data
 * stream and forwards loading and binding to it.
 */
public class Holder {
  /**
   * The leading byte is skipped; the rest of the stream is parsed as the root section.
   */
  public Holder(DataInput in) throws IOException {
    in.readByte();
    this.root = new GridSection(null, in, true);
  }

  public void load(Hashtable dataSourceTable) throws CXException {
    this.root.load(dataSourceTable);
  }

  public void bind(PageList list, CellValueBinding[] valueSourceList) {
    this.root.bind(list, valueSourceList);
  }

  public GridSection getRoot() {
    return (this.root);
  }

  private GridSection root;
}
