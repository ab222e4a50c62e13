package app.ui;

import java.io.DataInput;
import java.io.IOException;

/**
 * A block of cells of a record set: first and last row, first and last column.
 */
public class CellRange {
  public int firstRow;
  public int lastRow;
  public int firstColumn;
  public int lastColumn;

  /**
   * Stream order: first row, last row, first column, last column.
   */
  public CellRange(DataInput in) throws IOException {
    this(in.readInt(), in.readInt(), in.readInt(), in.readInt());
  }

  private CellRange(int firstRow, int lastRow, int firstColumn, int lastColumn) {
    this.firstRow = firstRow;
    this.lastRow = lastRow;
    this.firstColumn = firstColumn;
    this.lastColumn = lastColumn;
  }

  /**
   * The same block moved down by rowOffset rows.
   */
  public CellRange copy(int rowOffset) {
    return new CellRange(this.firstRow + rowOffset, this.lastRow + rowOffset, this.firstColumn, this.lastColumn);
  }
}
