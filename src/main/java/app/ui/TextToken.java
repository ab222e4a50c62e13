/*
 * Turns one serialized placeholder into display text. The type byte selects the kind of value: a
 * lookup by key, the page number, a fixed "{nb}" marker, or the sum, average or row count of
 * cached column values from the table whose id is source.tableId. copy makes a separate instance
 * with its own copied Snapshot.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

import xdev2.PageInfo;

public class TextToken  {
  public byte     type;
  public Snapshot source;
  public String   key;


  public TextToken(DataInput dis) throws IOException   {
    type = dis.readByte();
    source = new Snapshot(dis);
    key = dis.readUTF();
  }

  public String evaluate(Hashtable h, int pageNumber)  {
    double      x    = 0;
    int         n    = 0;
    Object      o;
    PageInfo tbl;
    int         i;
    Vector      vec;

    switch (type)  {
      case 0:
        // Value looked up by key
        o = h.get(key);
        // A missing key gives an empty string.
        return o == null ? "" : o.toString();
      case 1:
        return pageNumber + "";
      case 2:
        return "{nb}";
      case 3:
        // Get the table component
        tbl = AppState.findTableById(source.tableId);
        if (tbl != null)  {
          vec = tbl.getCachedColumnValues(source.columnId);
          for (i = 0; i < vec.size(); i++)
            try  { x += Double.parseDouble(vec.get(i).toString()); } catch (NumberFormatException nfx) { }
          return formatNumber(x);
        }
        break;
      case 4:
        // Get the table component
        tbl = AppState.findTableById(source.tableId);
        if (tbl != null)  {
          vec = tbl.getCachedColumnValues(source.columnId);
          for (i = 0; i < vec.size(); i++)
            try  { x += Double.parseDouble(vec.get(i).toString()); n++; } catch (NumberFormatException nfx) { }
          // Only values that parse as numbers are counted; "2", "x" and "4" give 6 / 2 = 3.
          // Math.max makes the result 0 instead of dividing by zero when nothing parses.
          return formatNumber(x / Math.max(1.0, n));
        }
        break;
      case 5:
        tbl = AppState.findTableById(source.tableId);
        if (tbl != null)  {
          vec = tbl.getCachedColumnValues(source.columnId);
          return vec.size() + "";
        }
        return "0";
    }

    return "";
  }

  /**
   * Uses the locale's number format with at most two decimals; 3.456 is shown as 3.46.
   */
  private String formatNumber(double value)  {
    NumberFormat nf = NumberFormat.getNumberInstance();
    nf.setMinimumFractionDigits(0);
    nf.setMaximumFractionDigits(2);
    return nf.format(value);
  }

  private TextToken()  {
  }

  public TextToken copy()  {
    TextToken c = new TextToken();
    c.type      = type;
    c.source    = source.copy();
    c.key = new String(key);
    return c;
  }
}
