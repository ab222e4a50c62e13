/*
 * Reads one of four selector kinds from a stream, each with its own payload followed by a
 * FunctionID, and copies it with a row offset. Only the ID and CellRange payloads receive the
 * offset; the function id and the count are copied unchanged.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;

import xdev.FunctionID;
import xdev.ID;

/**
 * This class selects the target of a function in one of four
 * ways; each kind is followed by a function id.
 */
public class Selector {
  public Selector(DataInput in) throws IOException {
    this.kind = in.readByte();
    // An unknown kind byte reads nothing further and leaves every payload field null or 0.
    switch (this.kind) {
      case S_FUNCTION_TABLE:
        this.functionId = new FunctionID(in);
        break;
      case S_TABLE_INDEX:
        this.count = in.readInt();
        this.functionId = new FunctionID(in);
        break;
      case S_ID_NAME:
        this.id = new ID(in);
        this.functionId = new FunctionID(in);
        break;
      case S_CELL_RANGE:
        this.payload = new CellRange(in);
        this.functionId = new FunctionID(in);
    }
  }

  private Selector() {
  }

  /**
   * Copies of kinds 0 and 1 come out the same whatever nRowOffset is.
   */
  public Selector copyShifted(int nRowOffset) {
    Selector copy;

    copy = new Selector();
    copy.kind = this.kind;
    switch (this.kind) {
      case S_FUNCTION_TABLE:
        copy.functionId = this.functionId.copy();
        break;
      case S_TABLE_INDEX:
        copy.count = this.count;
        copy.functionId = this.functionId.copy();
        break;
      case S_ID_NAME:
        copy.id = this.id.copy(nRowOffset);
        copy.functionId = this.functionId.copy();
        break;
      case S_CELL_RANGE:
        copy.payload = this.payload.copy(nRowOffset);
        copy.functionId = this.functionId.copy();
    }
    return (copy);
  }

  public final static byte S_FUNCTION_TABLE = 0;
  public final static byte S_TABLE_INDEX = 1;
  public final static byte S_ID_NAME = 2;
  public final static byte S_CELL_RANGE = 3;

  public CellRange payload;
  public FunctionID functionId;
  public ID id;
  public int count;
  public byte kind;
}
