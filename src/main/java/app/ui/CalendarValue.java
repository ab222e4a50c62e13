/*
 * Wraps a GregorianCalendar as a scriptable value. invoke uses the function id's number to compare
 * with another calendar value, read, set or add a calendar field, test for a leap year, format the
 * time, or return epoch milliseconds. Set and add change the calendar in place and return
 * CellValue.NULL. toString formats with pattern when it is non-empty, and with a short-date,
 * medium-time locale format otherwise.
 */
package app.ui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import xdev.CXError;
import xdev.CXException;
import xdev.FunctionID;

public class CalendarValue
  implements Invoker
{
  private Argument[] variables = new Argument[0];
  /**
   * Read only by toString.
   */
  public String pattern;
  public GregorianCalendar calendar;

  public CalendarValue(Date date)
  {
    // Copies the date's local year, month, day, hour, minute and second; milliseconds are not
    // copied, so the calendar starts on a whole second.
    this.calendar = new GregorianCalendar(date.getYear() + 1900, date.getMonth(), date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds());
  }

  public CalendarValue(long time)
  {
    this(new Date(time));
  }

  /**
   * Scans variables, which starts empty, and returns the first entry whose reference equals the
   * record, or null if none does.
   */
  public Argument findVariable(FunctionRecord functionRecord)
  {
    for (int i = 0; i < this.variables.length; i++) {
      if (this.variables[i].reference.equals(functionRecord)) {
        return this.variables[i];
      }
    }
    return null;
  }

  public byte getKind()
  {
    return 3;
  }

  public CellValue invoke(FunctionID id, CellValue[] args)
    throws CXException
  {
    CellValue result = CellValue.NULL;
    // Cases that need arguments raise CXError 10 when the count is wrong; cases 3 and 4 and any
    // unknown number return CellValue.NULL.
    switch (id.nr)
    {
    // Case 0 tests whether this calendar is after the argument, and case 1 whether it is before
    // it.
    case 0:
      if (args.length != 1) {
        throw new CXException(new CXError(10));
      }
      CalendarValue other = args[0].asCalendar();
      result = new CellValue(DataType.ofBoolean(), new Boolean(this.calendar.after(other.calendar)));
      break;
    case 1:
      if (args.length != 1) {
        throw new CXException(new CXError(10));
      }
      CalendarValue reference = args[0].asCalendar();
      result = new CellValue(DataType.ofBoolean(), new Boolean(this.calendar.before(reference.calendar)));
      break;
    case 2:
      if (args.length != 1) {
        throw new CXException(new CXError(10));
      }
      // The argument is a Calendar field constant such as Calendar.YEAR, cut from long to int.
      int field = (int)args[0].asLong();
      result = new CellValue(DataType.ofLong(), new Long(this.calendar.get(field)));
      break;
    case 3:
      if (args.length != 2) {
        throw new CXException(new CXError(10));
      }
      field = (int)args[0].asLong();
      int amount = (int)args[1].asLong();
      this.calendar.set(field, amount);
      break;
    case 4:
      if (args.length != 2) {
        throw new CXException(new CXError(10));
      }
      field = (int)args[0].asLong();
      amount = (int)args[1].asLong();
      // add carries into higher fields, so adding 1 to MONTH in December moves to January of the
      // next year.
      this.calendar.add(field, amount);
      break;
    case 5:
      // The leap-year test uses the calendar's own current year.
      result = new CellValue(DataType.ofBoolean(), new Boolean(this.calendar.isLeapYear(this.calendar.get(Calendar.YEAR))));
      break;
    case 6:
      result = new CellValue(DataType.ofString(), DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(this.calendar.getTime()));
      break;
    case 7:
      if (args.length != 1) {
        throw new CXException(new CXError(10));
      }
      // The argument is used as a SimpleDateFormat pattern, and an invalid pattern throws
      // IllegalArgumentException.
      result = new CellValue(DataType.ofString(), new SimpleDateFormat(args[0].asString()).format(this.calendar.getTime()));
      break;
    case 8:
      // Milliseconds since the epoch for the calendar's current instant.
      result = new CellValue(DataType.ofLong(), new Long(this.calendar.getTime().getTime()));
    }
    return result;
  }

  public String toString()
  {
    DateFormat format = this.pattern != null && this.pattern.length() > 0 ? new SimpleDateFormat(this.pattern) : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
    return format.format(this.calendar.getTime());
  }
}
