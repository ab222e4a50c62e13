/*
 * Calls BuiltinFunctions.execute directly with a predefined FunctionID and arguments turned into
 * CellValues by AppState.resourceManager, so TestSite.initialize must run once before any call.
 * call unwraps the result to a plain value, and error returns the CXException's error code, or -1
 * when the call succeeds. The tests cover text, math, list and conversion builtins, the error
 * codes for bad counts, ranges and conversions, and date objects whose methods are invoked through
 * CalendarValue.invoke with predefined FunctionIDs 0 to 8.
 */
package app.ui;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import xdev.CXException;
import xdev.FunctionID;

/** The builtins that need no server, date objects, and their error paths. */
public class BuiltinsTest {
  private static BuiltinFunctions builtins;

  @BeforeClass
  public static void initialize() throws Exception {
    TestSite.initialize();
    builtins = new BuiltinFunctions();
  }

  static CellValue[] values(Object... args) {
    CellValue[] values = new CellValue[args.length];
    for (int i = 0; i < args.length; i++) {
      // Longs, texts, ListWrappers and CalendarValues all go through the same conversion that
      // script values use.
      values[i] = AppState.resourceManager.toCellValue(args[i]);
    }
    return values;
  }

  static Object call(int nr, Object... args) throws CXException {
    return builtins.execute(new FunctionID(true, nr), values(args), null).getValue();
  }

  static int error(int nr, Object... args) {
    try {
      call(nr, args);
    } catch (CXException e) {
      return e.error.code;
    }
    // -1 never arises from a thrown error here, so asserting -1 asserts that the call succeeded.
    return -1;
  }

  static ListWrapper list(Object... items) {
    Vector<Object> vector = new Vector<>();
    for (Object item : items) vector.add(item);
    return new ListWrapper(vector);
  }

  @Test(timeout = 5000)
  public void stringsMathListsAndConversions() throws Exception {
    // Positions are zero-based: index 2 of "abc" is "c", and 1 to 3 gives "bc", the end being
    // excluded.
    assertEquals("c", call(0, "abc", 2L));
    assertEquals(true, call(1, "abc", "ab"));
    assertEquals("bc", call(4, "abc", 1L, 3L));
    assertEquals(2L, call(5, "abc", "c"));
    assertEquals("xbx", call(8, "aba", "a", "x"));
    // A replacement that holds the searched text is not searched again.
    assertEquals("xx", call(8, "x", "x", "xx"));
    assertEquals("a+b+c", call(8, "a-b-c", "-", "+"));
    assertEquals("a b", call(9, " a b "));
    assertEquals(8L, call(20, 2L, 3L));
    assertEquals(Math.sqrt(2), call(24, 2L));
    assertEquals(Math.PI, call(26));
    // The text "3" counts as a number: 1 + 2 + 3 = 6, and the mean of 1 and 2 is 1.5.
    assertEquals(6L, call(28, list(1L, 2L, "3")));
    assertEquals(1.5, call(29, list(1L, 2L)));
    assertEquals(12L, call(36, "12"));
    assertEquals("ff", call(40, 255L));
    assertEquals("101", call(42, 5L));
    assertEquals(true, call(43, list(), 1L));
    // 1, 2 and 255 pack as 1 << 16 | 2 << 8 | 255, which is 0x0102ff.
    assertEquals(0x0102ff, ((RgbColor)call(45, 1L, 2L, 255L)).rgb);
    // 69 splits at either of the characters "," and ";", and 77 joins the three parts with "-".
    assertEquals("a-b-c", call(77, call(69, "a,b;c", ",;"), "-"));
    // With both flags "false", "x* h*d" matches although only its second word fits and its case
    // differs; with the first flag "true", "h*d" no longer matches; with both "true", "lo" matches
    // inside the text.
    assertEquals(true, call(53, "Hello World", "x* h*d", "false", "false"));
    assertEquals(false, call(53, "Hello World", "h*d", "true", "false"));
    assertEquals(true, call(53, "Hello World", "lo", "true", "true"));
    assertEquals(true, call(54, "5", 1L, 10L));
    assertEquals(false, call(55, "12", 1L, 10L));
    assertEquals(true, call(56, "a@b.org"));
    assertEquals(false, call(56, "a.@b.org"));
    assertTrue(call(48) instanceof ListWrapper);
    ((MapValue)call(75)).entries.put("shop", "open");
    assertEquals("open", call(74, "shop"));
    assertEquals("", call(96, "no_such_parameter"));
    assertEquals(System.getProperty("line.separator"), call(100));
    assertEquals("127.0.0.1", call(31));
  }

  @Test
  public void errorsForArgumentCountsRangesAndConversions() throws Exception {
    // Observed codes: 10 for too few arguments, 13 for a value out of range, such as index 3 of a
    // three-character text or the month 13, 11 for "1.5" to the whole-number conversion, and 14
    // for the text-and-number call to 44.
    assertEquals(10, error(0, "abc"));
    assertEquals(10, error(45, 1L, 2L));
    assertEquals(13, error(0, "abc", 3L));
    assertEquals(13, error(45, 256L, 0L, 0L));
    assertEquals(13, error(46, 2020L, 13L, 1L, 0L, 0L, 0L));
    assertEquals(13, error(4, "abc", 2L, 9L));
    assertEquals(11, error(36, "1.5"));
    assertEquals(12, error(52, "false", "broken"));
    assertEquals(-1, error(52, "true", "fine"));
    assertEquals(14, error(44, "text", 3L));
  }

  @Test
  public void datesAndTheServerTime() throws Exception {
    long before = System.currentTimeMillis();
    CalendarValue now = (CalendarValue)call(30);
    // 30 returns the current time; five seconds of slack allow for a slow run.
    assertTrue(Math.abs(now.calendar.getTimeInMillis() - before) < 5000);
    // 29 February 2024 at 13:05:00, a date that exists only in a leap year.
    CalendarValue date = (CalendarValue)call(46, 2024L, 2L, 29L, 13L, 5L, 0L);
    FunctionID[] methods = new FunctionID[9];
    for (int i = 0; i < 9; i++) methods[i] = new FunctionID(true, i);
    assertEquals(true, date.invoke(methods[5], values()).getValue());
    // Calendar months count from 0, so February reads as 1.
    assertEquals(1L, date.invoke(methods[2], values((long)Calendar.MONTH)).getValue());
    assertEquals("2024-02-29 13:05", date.invoke(methods[7], values("yyyy-MM-dd HH:mm")).getValue());
    CalendarValue later = (CalendarValue)call(47, "20240301000000");
    // The date parsed from the 14-digit text lies after the first date: method 0 says true, method
    // 1 false.
    assertEquals(true, later.invoke(methods[0], values(date)).getValue());
    assertEquals(false, later.invoke(methods[1], values(date)).getValue());
    // Method 4 adds one day: 29 February 2024 becomes 1 March 2024, which is why the day of month
    // then reads 1, and not 1 February.
    date.invoke(methods[4], values((long)Calendar.DAY_OF_MONTH, 1L));
    assertEquals(1L, date.invoke(methods[2], values((long)Calendar.DAY_OF_MONTH)).getValue());
    // Method 3 sets the year to 2023, giving 1 March 2023; method 5 now returns false where it
    // returned true for 2024.
    date.invoke(methods[3], values((long)Calendar.YEAR, 2023L));
    assertEquals(false, date.invoke(methods[5], values()).getValue());
    assertEquals(date.calendar.getTimeInMillis(), date.invoke(methods[8], values()).getValue());
    assertNotNull(date.invoke(methods[6], values()).getValue());
    // 70 formats the date with the given pattern and returns a CalendarValue whose text is the
    // formatted date.
    assertEquals("01.03.2023", ((CalendarValue)call(70, date, "dd.MM.yyyy")).toString());
    // Method 0 needs another date; called with none it fails with the argument-count code 10.
    assertEquals(10, errorOf(() -> date.invoke(methods[0], values())));
  }

  interface Call {
    /**
     * Lets a lambda that throws CXException be handed to errorOf, which call and error cannot
     * take.
     */
    void run() throws CXException;
  }

  static int errorOf(Call call) {
    try {
      call.run();
    } catch (CXException e) {
      return e.error.code;
    }
    return -1;
  }
}
