package app.ui;

import java.io.DataInput;
import java.io.IOException;

/**
 * Named entry with an id and two data types. It has a convenience
 * constructor that reads its instance data from a given
 * DataInput object.
 */
public class ColumnInfo {
  /**
   * Stream order: int id, UTF name, then two data types of two bytes each.
   */
  public ColumnInfo(DataInput in) throws IOException {
    this.id = in.readInt();
    this.name = in.readUTF();
    this.dataType = new DataType(in);
    this.alternateType = new DataType(in);
  }
    
  public int id;
  public String name;
  public DataType dataType;
  public DataType alternateType;
}
