package app.ui;

import java.io.DataInput;
import java.io.IOException;

import xdev.ID;

/**
 * One entry of a record set: the component that shows a column and the placeholder that fills it.
 */
public class ColumnData {
  public ID target;
  public TextToken text;

  /**
   * Stream order: the component's ID, then the placeholder.
   */
  public ColumnData(DataInput in) throws IOException {
    this.target = new ID(in);
    this.text = new TextToken(in);
  }

  private ColumnData() {
  }

  /**
   * The entry for data row index: its component is bound to that row.
   */
  public ColumnData withIndex(int index) {
    ColumnData copy = new ColumnData();
    copy.target = this.target.copy(index);
    copy.text = this.text.copy();
    return copy;
  }
}
