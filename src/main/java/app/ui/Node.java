package app.ui;

import java.io.DataInput;
import java.io.IOException;

import xdev.FunctionID;
import xdev.ID;

/**
 * One node of a script's tree. The kind says what it does and which of the fields it uses;
 * ResourceLoader.execute runs the tree.
 */
public class Node {
  public static final byte BLOCK = 0;
  public static final byte CONSTANT = 1;
  public static final byte VARIABLE = 2;
  public static final byte ASSIGN = 3;
  public static final byte CALL = 4;
  public static final byte METHOD = 5;
  public static final byte PROPERTY = 6;
  public static final byte SET_PROPERTY = 7;
  public static final byte OPERATOR = 8;
  public static final byte IF = 9;
  public static final byte WHILE = 10;
  public static final byte RETURN = 11;
  public static final byte COMPONENT = 12;
  public static final byte TABLE = 13;

  public FunctionRunner owner;
  public Node parent;
  public Node[] children;
  public int index;
  public byte kind;
  public CellValue constant;
  public FunctionRecord record;
  public FunctionID function;
  public ID target;
  public int key;
  public byte operator;

  /**
   * Stream order: the kind byte, then by kind: a constant's type and value (long, double, string
   * or boolean by type; nothing for any other type, which reads as null); a variable's or an
   * assignment's record; a call's or a method's function id; a property's component id and key;
   * an operator's code; a component's id; a table's id. The child count and children follow in
   * FunctionRunner.
   */
  public Node(FunctionRunner owner, Node parent, DataInput in) throws IOException {
    this.owner = owner;
    this.parent = parent;
    this.kind = in.readByte();
    switch (this.kind) {
      case CONSTANT:
        DataType type = new DataType(in);
        Object value = null;
        switch (type.type) {
          case DataType.LONG: value = Long.valueOf(in.readLong()); break;
          case DataType.DOUBLE: value = Double.valueOf(in.readDouble()); break;
          case DataType.STRING: value = in.readUTF(); break;
          case DataType.BOOLEAN: value = Boolean.valueOf(in.readBoolean()); break;
        }
        this.constant = new CellValue(type, value);
        break;
      case VARIABLE:
      case ASSIGN:
        this.record = new FunctionRecord(in);
        break;
      case CALL:
      case METHOD:
        this.function = new FunctionID(in);
        break;
      case PROPERTY:
      case SET_PROPERTY:
        this.target = new ID(in);
        this.key = in.readInt();
        break;
      case OPERATOR:
        this.operator = in.readByte();
        break;
      case COMPONENT:
        this.target = new ID(in);
        break;
      case TABLE:
        this.key = in.readInt();
        break;
    }
  }

  private Node() {
  }

  /**
   * A copy under the given parent; component ids are bound to the data row dbcNr. The children
   * array has the same length and is filled by the caller.
   */
  public Node copyNode(Node parent, int dbcNr) {
    Node copy = new Node();
    copy.owner = this.owner;
    copy.parent = parent;
    copy.children = new Node[this.children.length];
    copy.index = this.index;
    copy.kind = this.kind;
    copy.constant = this.constant;
    copy.record = this.record == null ? null : this.record.copy();
    copy.function = this.function == null ? null : this.function.copy();
    copy.target = this.target == null ? null : this.target.copy(dbcNr);
    copy.key = this.key;
    copy.operator = this.operator;
    return copy;
  }
}
