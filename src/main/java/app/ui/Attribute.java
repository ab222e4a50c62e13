/*
 * Describes one data column read from a binary stream. It carries an id, label, type code, default
 * text, length and range limits, a date pattern, a list of choices and a required flag. getType
 * turns the stored type code into a DataType and caches it, and toTypeCode maps a DataType back to
 * a code. getDefaultValue returns either the stored default or the current server time formatted
 * with the date pattern.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public final class Attribute {
  public long columnId;
  public String label;
  public byte typeCode;
  private String defaultValue;
  public long maxLength = -1L;
  public long maximum = -1L;
  public long minValue = 0L;
  public long maxValue = 0L;
  public String datePattern;
  public boolean required;
  public Vector choices = new Vector();

  private DataType type = null;
  private int defaultMode;

  /**
   * Fields are read in exactly this order. The choices are an int count followed by that many UTF
   * strings. A stream that ends early throws EOFException, leaving the object unconstructed.
   */
  public Attribute(DataInput input) throws IOException {
    this.columnId = input.readLong();
    this.label = input.readUTF();
    this.typeCode = input.readByte();
    this.defaultValue = input.readUTF();
    this.maxLength = input.readLong();
    this.maximum = input.readLong();
    this.minValue = input.readLong();
    this.maxValue = input.readLong();
    this.datePattern = input.readUTF();
    this.defaultMode = input.readInt();

    int count = input.readInt();
    for (int i=0;i<count;i++) {
      this.choices.addElement(input.readUTF());
    }

    this.required = input.readBoolean();
  }

  public DataType getType() {
    // The type is resolved on the first call and cached for every later call. Codes 1 and 7 share
    // the long type, and codes 5 and 6 share one variant. Code 0, code 4 and any unknown code
    // become string.
    if (this.type==null) {
      switch (this.typeCode) {
        case 0:
        default: this.type = DataType.ofString(); break;
        case 1:
        case 7:
          this.type = DataType.ofLong();
          break;
        case 2:
          this.type = DataType.ofDouble();
          break;
        case 3:
          this.type = DataType.ofVariant((byte)3);
          break;
        case 5:
        case 6:
          this.type = DataType.ofVariant((byte)1);
          break;
      }
    }

    return this.type;
  }

  /**
   * Mode 1 ignores defaultValue and formats the current server time. An invalid pattern falls back to
   * the locale's date-time format. Every other mode returns defaultValue.
   */
  public String getDefaultValue() {
    String targetString = "";

    switch (this.defaultMode) {
      case 1:
        // datum
        Date date = new Date(AppState.getServerTime());
        try {
          targetString = (new SimpleDateFormat(this.datePattern)).format(date);
        }
        catch (Exception e) {
          targetString = DateFormat.getDateTimeInstance().format(date);
        }
        break;
      case 0:
      default:
        targetString = this.defaultValue;
        break;
    }

    return targetString;
  }

  /**
   * Long and boolean both map to code 1, and getType turns code 1 back into long. A boolean
   * attribute therefore comes back as long after a round trip.
   */
  public static final byte toTypeCode(DataType dataType) {
    if (dataType.type==0 && dataType.elementType==3) return 3;
    switch (dataType.type) {
      case 0:
      default: return 0;
      case DataType.LONG:
      case DataType.BOOLEAN: return 1;
      case DataType.DOUBLE: return 2;
    }
  }
}
