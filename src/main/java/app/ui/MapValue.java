/*
 * Lets scripts use a Hashtable as a value: invoke checks the method number and the argument count,
 * then reads or changes the entries, keyed by the text of the name argument.
 */
package app.ui;

import java.util.Hashtable;

import xdev.CXError;
import xdev.CXException;
import xdev.FunctionID;

/**
 * A map from names to values as a script value. Its methods: 0 get(name), 1 put(name, value),
 * 2 containsKey(name), 3 size, 4 remove(name).
 */
public class MapValue implements Invoker {
  public Hashtable entries;

  public MapValue(Hashtable entries) {
    this.entries = entries;
  }

  public Argument findVariable(FunctionRecord record) {
    return null;
  }

  public byte getKind() {
    return 30;
  }

  public CellValue invoke(FunctionID id, CellValue[] args) throws CXException {
    // Expected argument count per method number; an unknown number returns NULL instead of an
    // error, and a wrong count raises error 10.
    int[] counts = {1, 2, 1, 0, 1};
    if (id.nr < 0 || id.nr >= counts.length) {
      return CellValue.NULL;
    }
    if (args.length != counts[id.nr]) {
      throw new CXException(new CXError(10));
    }
    switch (id.nr) {
      case 0:
        // A missing name gives NULL through toCellValue's null case.
        return AppState.resourceManager.toCellValue(this.entries.get(args[0].asString()));
      case 1:
        // Stores the CellValue itself, so a later get returns it unchanged.
        this.entries.put(args[0].asString(), args[1]);
        break;
      case 2:
        return new CellValue(DataType.ofBoolean(), Boolean.valueOf(this.entries.containsKey(args[0].asString())));
      case 3:
        return new CellValue(DataType.ofLong(), Long.valueOf(this.entries.size()));
      case 4:
        this.entries.remove(args[0].asString());
        break;
    }
    return CellValue.NULL;
  }

  public String toString() {
    return this.entries.toString();
  }
}
