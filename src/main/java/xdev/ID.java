package xdev;

import java.io.DataInput;
import java.io.IOException;

/**
 * Identifies a component: its kind (type), its number, the template it belongs to and the data
 * row (dbcNr) it was made for. A page's root component has type 0 and the page id as number. An ID
 * whose number is negative names nothing; type 19 names the project itself.
 */
public class ID {
  public byte type;
  public int nr;
  public short template;
  public int dbcNr;

  /**
   * Stream order: type byte, number int, template short, row int.
   */
  public ID(DataInput in) throws IOException {
    this(in.readByte(), in.readInt(), in.readShort(), in.readInt());
  }

  public ID(byte type, int nr, short template, int dbcNr) {
    this.type = type;
    this.nr = nr;
    this.template = template;
    this.dbcNr = dbcNr;
  }

  public ID copy() {
    return copy(this.dbcNr);
  }

  /**
   * The copy is bound to the given data row.
   */
  public ID copy(int dbcNr) {
    return new ID(this.type, this.nr, this.template, dbcNr);
  }

  public boolean isEmpty() {
    return this.nr < 0;
  }

  public boolean isProject() {
    return this.type == 19;
  }

  public boolean equalsWithoutDbcNr(ID other) {
    return other != null && other.type == this.type && other.nr == this.nr && other.template == this.template;
  }

  public boolean equals(Object obj) {
    return obj instanceof ID && equalsWithoutDbcNr((ID)obj) && ((ID)obj).dbcNr == this.dbcNr;
  }

  public int hashCode() {
    return this.type * 31 + this.nr;
  }

  public String toString() {
    return this.type + ":" + this.nr + ":" + this.template + ":" + this.dbcNr;
  }
}
