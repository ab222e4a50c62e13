/*
 * Describes a value's type as a type code plus an element code, built from two stream bytes or
 * from factory methods. Equality compares the element code only when the type code is 0. As a
 * result, the element byte -3 that the scalar factories use never affects comparisons. Static
 * helpers translate between two numbering schemes and decide whether two codes are compatible.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;

/**
 * Data type represented by two bytes: the type code and a
 * second value that is only compared for type code 0.
 */
public class DataType {
  /**
   * Reads the type code first, then the element code.
   */
  public DataType(DataInput in) throws IOException {
    this(in.readByte(), in.readByte());
  }

  public static DataType ofLong() {
    return new DataType(DataType.LONG, (byte) -3);
  }

  public static DataType ofDouble() {
    return new DataType(DataType.DOUBLE, (byte) -3);
  }

  public static DataType ofBoolean() {
    return new DataType(DataType.BOOLEAN, (byte) -3);
  }

  public static DataType ofString() {
    return new DataType(DataType.STRING, (byte) -3);
  }

  public static DataType ofBlob() {
    return new DataType(DataType.BLOB, (byte) -3);
  }

  /**
   * Type 0 is the only type whose element code takes part in equals.
   */
  public static DataType ofVariant(byte nElementType) {
    return new DataType((byte) 0, nElementType);
  }

  public DataType(byte nType, byte nElementType) {
    this.type = nType;
    this.elementType = nElementType;
  }

  public DataType copy() {
    return new DataType(this.type, this.elementType);
  }

  /**
   * LONG, DOUBLE, BOOLEAN and STRING get 0, 0.0, false and an empty string; BLOB, type 0 and any
   * other code give null.
   */
  public Object defaultValue() {
    Object value;

    value = null;
    switch (this.type) {
      case LONG:
        value = new Long(0);
        break;
      case DOUBLE:
        value = new Double(0.0);
        break;
      case BOOLEAN:
        value = new Boolean(false);
        break;
      case STRING:
        value = "";
        break;
    }
    return (value);
  }

  public boolean isNumeric() {
    return (this.type == LONG || this.type == DOUBLE);
  }

  /**
   * BLOB is the only named constant left out here.
   */
  public boolean isComparable() {
    return (isNumeric() || this.type == BOOLEAN || this.type == STRING);
  }

  public static byte mapFromCode(byte nTypeCode) {
    byte typeId;

    // Codes 7 through 26 map to the code minus 7, so 10 gives 3 and 26 gives 19; 27 skips over 20
    // and gives 21. Every other input yields -1.
    switch (nTypeCode) {
      case 7:
        typeId = 0;
        break;
      case 8:
        typeId = 1;
        break;
      case 9:
        typeId = 2;
        break;
      case 10:
        typeId = 3;
        break;
      case 11:
        typeId = 4;
        break;
      case 12:
        typeId = 5;
        break;
      case 13:
        typeId = 6;
        break;
      case 14:
        typeId = 7;
        break;
      case 15:
        typeId = 8;
        break;
      case 16:
        typeId = 9;
        break;
      case 17:
        typeId = 10;
        break;
      case 18:
        typeId = 11;
        break;
      case 19:
        typeId = 12;
        break;
      case 20:
        typeId = 13;
        break;
      case 21:
        typeId = 14;
        break;
      case 22:
        typeId = 15;
        break;
      case 23:
        typeId = 16;
        break;
      case 24:
        typeId = 17;
        break;
      case 25:
        typeId = 18;
        break;
      case 26:
        typeId = 19;
        break;
      case 27:
        typeId = 21;
        break;
      default:
        typeId = -1;
    }
    return (typeId);
  }

  public static byte mapToCode(byte nTypeID) {
    byte typeCode;

    // Inverse of mapFromCode: ids 0 through 19 give the id plus 7 and 21 gives 27, while 20 and
    // every other id give -1. Thus mapToCode(mapFromCode(c)) returns c for each mapped code.
    switch (nTypeID) {
      case 0:
        typeCode = 7;
        break;
      case 1:
        typeCode = 8;
        break;
      case 2:
        typeCode = 9;
        break;
      case 3:
        typeCode = 10;
        break;
      case 4:
        typeCode = 11;
        break;
      case 5:
        typeCode = 12;
        break;
      case 6:
        typeCode = 13;
        break;
      case 7:
        typeCode = 14;
        break;
      case 8:
        typeCode = 15;
        break;
      case 9:
        typeCode = 16;
        break;
      case 10:
        typeCode = 17;
        break;
      case 11:
        typeCode = 18;
        break;
      case 12:
        typeCode = 19;
        break;
      case 13:
        typeCode = 20;
        break;
      case 14:
        typeCode = 21;
        break;
      case 15:
        typeCode = 22;
        break;
      case 16:
        typeCode = 23;
        break;
      case 17:
        typeCode = 24;
        break;
      case 18:
        typeCode = 25;
        break;
      case 19:
        typeCode = 26;
        break;
      case 21:
        typeCode = 27;
        break;
      default:
        typeCode = -1;
    }
    
    return (typeCode);
  }

  public boolean equals(Object obj) {
    boolean equals;
    DataType other;

    equals = false;
    if (obj instanceof DataType) {
      other = (DataType) obj;
      if (other.type == this.type) {
        // Example: (0, 5) and (0, 6) differ, while (LONG, -3) and (LONG, 9) are equal.
        if (this.type == 0) {
          equals = other.elementType == this.elementType;
        } else {
          equals = true;
        }
      }
    }
    return (equals);
  }

  public static boolean isCompatible(byte nType1, byte nType2) {
    boolean compatible;
    
    // Code 29 matches any code that mapFromCode accepts, so isCompatible(29, 10) is true and
    // isCompatible(29, 5) is false. Two equal codes match in every case, 29 with 29 included.
    if (nType1 == nType2) {
      compatible = true;
    } else if (nType1 == 29) {
      compatible = mapFromCode(nType2) >= 0;
    } else if (nType2 == 29) {
      compatible = mapFromCode(nType1) >= 0;
    } else {
      compatible = false;
    }
    
    return (compatible);
  }

  public static final byte LONG = 0x01;
  public static final byte DOUBLE = 0x02;
  public static final byte STRING = 0x03;
  public static final byte BOOLEAN = 0x04;
  public static final byte BLOB = 0x05;

  /**
   * Set from the constants above, 0 for the variant form, or whatever byte the stream held.
   */
  public byte type;
  public byte elementType;
}
