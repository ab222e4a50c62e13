/*
 * Holds one entry read from a stream. Its leading type byte decides which further fields follow
 * and which fields copy and equals look at. Types 2 to 4 carry a FunctionID, types 0, 1 and 4
 * carry a long, and type 5 carries a type code and a column index.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;

import xdev.FunctionID;

/**
 * Record read from a data stream; its type decides which of
 * the other fields are used.
 */
public class FunctionRecord {

  public FunctionRecord(DataInput in) throws IOException {
    this.type = in.readByte();
    // Any type byte outside 0 to 5 reads nothing further, leaving the other fields at their
    // defaults.
    switch (this.type) {
      case 2:
      case 3:
        this.functionId = new FunctionID(in);
        this.flag = in.readByte();
        break;
      case 4:
        this.functionId = new FunctionID(in);
        this.longValue = in.readLong();
        break;
      case 0:
      case 1:
        this.longValue = in.readLong();
        break;
      case 5:
        this.typeCode = in.readByte();
        this.columnIndex = in.readInt();
    }
  }

  private FunctionRecord() {
  }

  public FunctionRecord copy() {
    FunctionRecord copy;

    copy = new FunctionRecord();
    copy.type = this.type;
    // Follows the constructor's layout, so only the fields meaningful for the type are copied, and
    // the FunctionID is duplicated through its own copy method.
    switch (this.type) {
      case 0:
      case 1:
        copy.longValue = this.longValue;
        break;
      case 2:
      case 3:
        copy.functionId = this.functionId.copy();
        copy.flag = this.flag;
        break;
      case 4:
        copy.functionId = this.functionId.copy();
        copy.longValue = this.longValue;
        break;
      case 5:
        copy.typeCode = this.typeCode;
        copy.columnIndex = this.columnIndex;
    }
    
    return (copy);
  }

  /**
   * Type 5 compares typeCode through DataType.isCompatible, so code 29 matches any mappable code.
   * Unlisted types are never equal.
   */
  public boolean equals(Object obj) {
    boolean bEquals;
    FunctionRecord other;

    bEquals = false;
    if ((obj != null) && (obj instanceof FunctionRecord)) {
      other = (FunctionRecord) obj;
      if (other.type == this.type) {
        switch (this.type) {
          case 0:
          case 1:
            bEquals = other.longValue == this.longValue;
            break;
          case 2:
          case 3:
            bEquals = other.functionId.equals(this.functionId)
                && (other.flag == this.flag);
            break;
          case 4:
            bEquals = other.functionId.equals(this.functionId)
                && (other.longValue == this.longValue);
            break;
          case 5:
            bEquals = DataType.isCompatible(other.typeCode, this.typeCode)
                && (other.columnIndex == this.columnIndex);
        }        
      }
    }
    
    return (bEquals);
  }

  public FunctionRecord(byte nType, int nColumnIndex) {
    // Builds the type 5 form directly, without reading a stream.
    this.type = 5;
    this.typeCode = nType;
    this.columnIndex = nColumnIndex;
  }

  public byte type;
  public byte typeCode;
  /**
   * Stays 0 for types that carry no long.
   */
  public long longValue = 0;
  public FunctionID functionId;
  public byte flag;
  public int columnIndex;
}
