/*
 * Wraps one value with a DataType and converts it on demand to whatever type a caller asks for.
 * Integer inputs are widened to Long at construction, so integral values are stored as Long. Each
 * as* method first rejects null values with error code 0. The object accessors then accept only an
 * instance of the requested class and raise code 14 otherwise. The scalar accessors convert from a
 * Number, a Boolean or the value's text, and both the shared NULL instance and a value of null
 * count as null.
 */
package app.ui;

import xdev.CXError;
import xdev.CXException;

/**
 * This class holds a value together with its data type.
 * The conversion methods throw a CXException if the value
 * is null or cannot be converted.
 */
public class CellValue {
  /**
   * An Integer is replaced by an equal Long, so 5 is held as 5L; other Number types are kept as
   * given. subKind starts at VALUE_OK, which isBoolean and asBooleanValue both require.
   */
  public CellValue(DataType type, Object value) {
    this.type = type;
    this.value = value;
    if (value != null && value instanceof Integer) {
      this.value = new Long(((Integer) value).longValue());
    }
    this.subKind = VALUE_OK;
  }

  /**
   * Leaves type and value null, so isNull reports true for such a cell and every as* conversion
   * throws.
   */
  public CellValue(byte kind, byte subKind) {
    this.kind = kind;
    this.subKind = subKind;
  }

  /**
   * subKind 2 makes isBoolean and asBooleanValue return false. The boolean lives only in flag.
   */
  public CellValue(boolean b) {
    this.flag = b;
    this.subKind = 2;
  }

  public Object getValue() {
    return (this.value);
  }

  public ListWrapper asArray() throws CXException {
    if (isNull()) {
      throw new CXException(new CXError(0));
    }
      
    if (!(this.value instanceof ListWrapper)) {
      throw new CXException(new CXError(14));
    }
    
    return ((ListWrapper) this.value);
  }

  public CalendarValue asCalendar() throws CXException {
    if (isNull()) {
      throw new CXException(new CXError(0));
    }

    if (!(this.value instanceof CalendarValue)) {
      throw new CXException(new CXError(14));
    }
    
    return ((CalendarValue) this.value);
  }

  public RgbColor asColor() throws CXException {
    if (isNull()) {
      throw new CXException(new CXError(0));
    }

    if (!(this.value instanceof RgbColor)) {
      throw new CXException(new CXError(14));
    }
    
    return ((RgbColor) this.value);
  }

  public MapValue asMap() throws CXException {
    if (isNull()) {
      throw new CXException(new CXError(0));
    }

    if (!(this.value instanceof MapValue)) {
      throw new CXException(new CXError(14));
    }
    
    return ((MapValue) this.value);
  }

  public TableValue asTable() throws CXException {
    if (isNull()) {
      throw new CXException(new CXError(0));
    }

    if (!(this.value instanceof TableValue)) {
      throw new CXException(new CXError(14));
    }
    
    return ((TableValue) this.value);
  }

  public ComponentModel asObject() throws CXException {
    if (isNull()) {
      throw new CXException(new CXError(0));
    }

    if (!(this.value instanceof ComponentModel)) {
      throw new CXException(new CXError(14));
    }
    
    return ((ComponentModel) this.value);
  }

  public long asLong() throws CXException {
    long lValue;

    if (isNull()) {
      throw new CXException(new CXError(0));
    }

    // Any Number is narrowed by longValue, so a Double of 3.7 yields 3; a Boolean yields 1 or 0.
    if (this.value instanceof Number) {
      lValue = ((Number) this.value).longValue();
    } else if (this.value instanceof Boolean) {
      lValue = ((Boolean) this.value).booleanValue()
          ? 1
          : 0;
    } else {
      // Only whole-number text parses, so "42" yields 42 while "4.2" or "abc" raise error code 1.
      try {
        // as a last resort, try to parse the
        // string value.
        lValue = Long.parseLong(this.value.toString());
      } catch (NumberFormatException e) {
        throw new CXException(new CXError(1));
      }
    }
    
    return (lValue);
  }

  public double asDouble() throws CXException {
    double dValue;

    if (isNull()) {
      throw new CXException(new CXError(0));
    }

    if (this.value instanceof Number) {
      dValue = ((Number) this.value).doubleValue();
    } else if (this.value instanceof Boolean) {
      dValue = ((Boolean) this.value).booleanValue()
          ? 1.0
          : 0.0;
    } else {
      // Text such as "2.5" or "1e3" parses here; text that does not parse raises error code 2.
      try {
        dValue = Double.valueOf(this.value.toString()).doubleValue();
      } catch (NumberFormatException e) {
        throw new CXException(new CXError(2));
      }
    }
    
    return (dValue);
  }

  public boolean asBoolean() throws CXException {
    boolean bValue;

    if (isNull()) {
      throw new CXException(new CXError(0));
    }

    if (this.value instanceof Boolean) {
      bValue = ((Boolean) this.value).booleanValue();
    } else {
      // A non-null value never throws here: text equal to "true" in any letter case gives true,
      // and every other text gives false.
      bValue = Boolean.valueOf(this.value.toString()).booleanValue();
    }
    return (bValue);
  }

  public String asString() throws CXException {
    if (isNull()) {
      throw new CXException(new CXError(0));
    }
    return (this.value.toString());
  }

  public String toString() {
    // Unlike asString, this never throws and prints "null" for a missing value.
    return (String.valueOf(this.value));
  }

  public Object getRaw() {
    return (this.value);
  }

  public boolean isNull() {
    // The value == NULL test covers a cell that wraps the shared NULL instance as its value.
    return (this == NULL || this.value == NULL || this.value == null);
  }

  public boolean isBoolean() {
    if (this.subKind == VALUE_OK && this.value != null
        && (this.value instanceof Boolean)) {
      return (true);
    }
    return (false);
  }

  public boolean asBooleanValue() {
    boolean flag;

    flag = false;
    if (this.subKind == VALUE_OK && (this.value instanceof Boolean)) {
      flag = ((Boolean) this.value).booleanValue();
    }
    return (flag);
  }

  public static final byte VALUE_OK = 0;
  public static final CellValue NULL = new CellValue(null, null);

  /**
   * Set only by the two-byte constructor; the other constructors leave it at 0.
   */
  public byte kind;

  /**
   * VALUE_OK for cells built from a type and value.
   */
  public byte subKind;

  public DataType type;

  private Object value;
  public boolean flag;
}
