package app.ui;

import java.util.Vector;

import xdev.CXError;
import xdev.CXException;
import xdev.FunctionID;

/**
 * A list as a script value. Its items are cell values or plain objects. Its methods: 0 size, 1
 * get(index), 2 add(value), 3 set(index, value), 4 remove(index).
 */
public class ListWrapper implements Invoker {
  public Vector items;

  public ListWrapper(Vector items) {
    this.items = items;
  }

  /**
   * The item as a number; an item that is no number raises error 2.
   */
  public double doubleAt(int index) throws CXException {
    return AppState.resourceManager.toCellValue(this.items.elementAt(index)).asDouble();
  }

  public Argument findVariable(FunctionRecord record) {
    return null;
  }

  public byte getKind() {
    return 1;
  }

  public CellValue invoke(FunctionID id, CellValue[] args) throws CXException {
    int[] counts = {0, 1, 1, 2, 1};
    if (id.nr < 0 || id.nr >= counts.length) {
      return CellValue.NULL;
    }
    if (args.length != counts[id.nr]) {
      throw new CXException(new CXError(10));
    }
    if (id.nr == 0) {
      return new CellValue(DataType.ofLong(), Long.valueOf(this.items.size()));
    }
    if (id.nr == 2) {
      this.items.addElement(args[0]);
      return CellValue.NULL;
    }
    int index = (int)args[0].asLong();
    AppState.resourceManager.checkRange(index, 0, this.items.size() - 1);
    if (id.nr == 1) {
      return AppState.resourceManager.toCellValue(this.items.elementAt(index));
    }
    if (id.nr == 3) {
      this.items.setElementAt(args[1], index);
    }
    else {
      this.items.removeElementAt(index);
    }
    return CellValue.NULL;
  }

  public String toString() {
    return this.items.toString();
  }
}
