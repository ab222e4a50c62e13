/*
 * Exercises virtual tables three ways: a page script that reads and changes table 1 and copies
 * rows between it and a form, table functions called directly on a PageInfo read from the bytes
 * Publisher.writeTable produces, and saving and loading a table through the file chooser. people
 * gives the two-row table every test starts from, and call turns a function number and plain Java
 * arguments into a predefined FunctionID call. Only the first test starts a site, which stop
 * closes after it.
 */
package app.ui;

import static org.junit.Assert.*;
import static standin.Publisher.Code.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import standin.Publisher;
import standin.Publisher.Column;
import standin.Publisher.Model;
import xdev.CXException;
import xdev.FunctionID;
import xdev2.PageInfo;

/** Virtual tables from scripts and forms, their value rules, and saving them to a file. */
public class VirtualTableTest implements PropertyKeys {
  private TestSite site;

  @After
  public void stop() {
    // The other tests run without a site, so site stays null for them.
    if (this.site != null) this.site.stop();
  }

  /**
   * Columns 11, 12 and 13 are id (type code 7), name and city; getCachedColumnValues(12) below
   * reads the name column by this id.
   */
  static Publisher.Table people() {
    Publisher.Table table = new Publisher.Table(1, "people");
    table.columns.add(new Column(11, "id", 7));
    table.columns.add(new Column(12, "name", 0));
    table.columns.add(new Column(13, "city", 0));
    table.rows.add(new String[] {"1", "Ada", "London"});
    table.rows.add(new String[] {"2", "Grace", "Arlington"});
    return table;
  }

  /**
   * PageInfo reads straight from what writeTable writes: table id, name, columns, then rows.
   */
  static PageInfo read(Publisher.Table table) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    Publisher.writeTable(new DataOutputStream(bytes), table);
    return new PageInfo(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
  }

  @Test
  public void scriptsReadAndChangeATableAndFillFormsFromIt() throws Exception {
    Publisher publisher = new Publisher();
    publisher.tables.add(people());
    // Variables 1 to 4 are the ones the script assigns; elementAt(0) to elementAt(3) read them
    // back in that order.
    for (int i = 1; i <= 4; i++) publisher.project.variable(i, new DataType((byte)0, (byte)0));
    Publisher.Page page = publisher.page(0, "Table", 300, 200);
    Model form = page.add(new Model(1, 1).parent(page.root()).bounds(0, 0, 200, 60));
    // The field titles are "name" and "CITY" while the column labels are name and city; the last
    // assertion expects London in the CITY field all the same.
    page.add(new Model(8, 2).parent(form).bounds(0, 0, 100, 20).set(TITLE, "name").set(TEXT, "Linus").set(MAX_LENGTH, 20));
    page.add(new Model(8, 3).parent(form).bounds(0, 30, 100, 20).set(TITLE, "CITY").set(TEXT, "Helsinki").set(MAX_LENGTH, 20));
    // The assertions fix what this script leaves: variable 1 "Grace", read before the form's row
    // goes in, variable 2 column 1 joined with ',' as "Linus,Grace,Ada", variable 3 the count 3,
    // variable 4 row 0 joined with '|' as "0|Linus|Helsinki", and the form showing Ada and London.
    page.add(new Model(1, 4).parent(page.root()).bounds(0, 100, 50, 20).event(2, block(
        assign(1, method(table(1), 1, constant(1L), constant("name"))),
        method(table(1), 11, component(form.id()), constant(false)),
        method(table(1), 16, constant("name"), constant(true)),
        assign(2, builtin(77, method(table(1), 5, constant(1L)), constant(","))),
        method(table(1), 21, component(form.id()), constant(2L)),
        assign(3, method(table(1), 6)),
        assign(4, builtin(77, method(table(1), 4, constant(0L)), constant("|"))))));
    this.site = new TestSite(publisher, null);
    this.site.start();

    // The script may still run after press returns, so the test polls the last variable assigned,
    // up to 100 times 20 ms, before reading any of them.
    ActionsTest.press(this.site.model(1, 4).component, 1, 1);
    Argument last = (Argument)AppState.project.variables.elementAt(3);
    for (int i = 0; i < 100 && last.value.isNull(); i++) Thread.sleep(20);
    assertEquals("Grace", ((Argument)AppState.project.variables.elementAt(0)).value.getValue());
    assertEquals("Linus,Grace,Ada", ((Argument)AppState.project.variables.elementAt(1)).value.getValue());
    assertEquals(3L, ((Argument)AppState.project.variables.elementAt(2)).value.getValue());
    assertEquals("0|Linus|Helsinki", last.value.getValue());
    // The name field is read through its text field and the city field through its model's TEXT,
    // so both the shown text and the model are checked.
    assertEquals("Ada", ((TextFieldBase)this.site.model(8, 2).component).textField.getText());
    assertEquals("London", this.site.model(8, 3).getString(TEXT));
  }

  /**
   * Arguments are converted by BuiltinsTest.values; the result is the function's CellValue, and a
   * failure comes as CXException.
   */
  private static CellValue call(PageInfo table, int nr, Object... args) throws CXException {
    return table.invoke(new FunctionID(true, nr), BuiltinsTest.values(args));
  }

  @Test
  public void valueRulesSortingUpdatesDeletesAndTheColumnCache() throws Exception {
    // No site here: only AppState is set up, for an applet with no server behind it.
    TestSite.initialize();
    Publisher.Table source = people();
    // Age (type 1) is bounded to 0..150, born (type 3) uses the pattern dd.MM.yyyy, size (type 5)
    // allows S and M, and name gets a maximum length of 4.
    Column age = new Column(14, "age", 1);
    age.minValue = 0;
    age.maxValue = 150;
    source.columns.add(age);
    Column born = new Column(15, "born", 3);
    born.datePattern = "dd.MM.yyyy";
    source.columns.add(born);
    Column size = new Column(16, "size", 5);
    size.choices.add("S");
    size.choices.add("M");
    source.columns.add(size);
    source.columns.get(1).maxLength = 4;
    // Rows are replaced so each has all six fields, as writeTable writes exactly one field per
    // column for each row.
    source.rows.set(0, new String[] {"1", "Ada", "London", "36", "10.12.1815", "S"});
    source.rows.set(1, new String[] {"2", "Grace", "Arlington", "x", "09.12.1906", "M"});
    PageInfo table = read(source);

    assertEquals(36L, table.getValue(0, 3));
    // Grace's age "x" is not a number and reads as 0.
    assertEquals(0L, table.getValue(1, 3));
    assertEquals("10.12.1815", table.getValue(0, 4).toString());
    assertEquals(2, ((ListWrapper)table.getValue(0, 5)).items.size());
    // formatValue applies the column rules: "Margaret" is cut to 4 characters, 200 falls to the
    // maximum 150, -5 rises to the minimum 0, "XL" is no choice and gives "", a full timestamp is
    // rewritten in the column's pattern, and "old" as an age fails with error 27.
    assertEquals("Marg", table.formatValue(1, "Margaret"));
    assertEquals("150", table.formatValue(3, "200"));
    assertEquals("0", table.formatValue(3, "-5"));
    assertEquals("", table.formatValue(5, "XL"));
    assertEquals("01.02.2003", table.formatValue(4, "2003-02-01 00:00:00"));
    assertEquals(27, BuiltinsTest.errorOf(() -> table.formatValue(3, "old")));

    call(table, 9, BuiltinsTest.list("0", "Linus", "Helsinki", "28", "28.12.1969", "M"), false);
    call(table, 15, 3L, false);
    // replaceAll drops '[', ']' and spaces and replace turns commas into '|', so a list printed as
    // "[28, 36, x]" compares as "28|36|x".
    assertEquals("28|36|x", call(table, 5, 3L).getValue().toString().replaceAll("[\\[\\] ]", "").replace(',', '|'));
    // The row is found by the name "Linu", the stored form of "Linus" after the 4-character limit;
    // its city then reads Espoo in row 0.
    call(table, 17, BuiltinsTest.list("9", "Linus", "Espoo"), "name", "Linu", false);
    assertEquals("Espoo", table.getValue(0, 2));
    Hashtable<String, Object> map = new Hashtable<>();
    map.put("CITY", "Pittsburgh");
    // The map key is "CITY" in capitals while the column label is city; row 2, Grace's, still gets
    // Pittsburgh.
    call(table, 18, new MapValue(map), "name", "Grace", false);
    assertEquals("Pittsburgh", table.getValue(2, 2));
    MapValue row = new MapValue(new Hashtable<>());
    // Function 14 fills the given map from row 1, keyed by column label.
    call(table, 14, 1L, row);
    assertEquals("Ada", row.entries.get("name"));
    assertEquals("id,name,city,age,born,size", call(table, 20).getValue().toString().replaceAll("[\\[\\] ]", ""));
    assertEquals(3, ((ListWrapper)call(table, 25).getValue()).items.size());
    // The name column's cache holds 3 values after the insert; initValueCache then
    // appendToValueCache(1) leaves one.
    assertEquals(3, table.getCachedColumnValues(12).size());
    table.initValueCache();
    table.appendToValueCache(1);
    assertEquals(1, table.getCachedColumnValues(12).size());
    // After function 22 with city Espoo, row 0 holds Ada, and after function 12 on row 0 the count
    // is 1.
    call(table, 22, "city", "Espoo", false);
    assertEquals("Ada", table.getValue(0, 1));
    call(table, 12, 0L, false);
    assertEquals(1L, call(table, 6).getValue());
    // Function 0 gives error 10 with the single argument 1 and 13 with 5 and 0; function 16 with
    // the name "nothing" gives 13.
    assertEquals(10, BuiltinsTest.errorOf(() -> call(table, 0, 1L)));
    assertEquals(13, BuiltinsTest.errorOf(() -> call(table, 0, 5L, 0L)));
    assertEquals(13, BuiltinsTest.errorOf(() -> call(table, 16, "nothing", false)));
    call(table, 13);
    assertEquals(0, table.getRowCount());
  }

  /** Approves the file chooser once it shows. */
  static Thread approve(File file) {
    // The thread works on the chooser AppState gives at this point.
    JFileChooser chooser = AppState.getFileChooser();
    Thread approver = new Thread(() -> {
      try {
        // Waits up to 1000 times 20 ms for the chooser to show.
        for (int i = 0; i < 1000 && !chooser.isShowing(); i++) Thread.sleep(20);
        // The modal dialog waits for its end only once it is up; an earlier approval is lost.
        Thread.sleep(300);
        // Selection and approval run on the event thread; a failure ends the approver thread with
        // a RuntimeException but does not fail the test, and join still returns.
        SwingUtilities.invokeAndWait(() -> {
          chooser.setSelectedFile(file);
          chooser.approveSelection();
        });
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    approver.start();
    return approver;
  }

  @Test
  public void aTableSavedToAFileLoadsBack() throws Exception {
    TestSite.initialize();
    PageInfo table = read(people());
    // createTempFile already creates the file, empty.
    File file = File.createTempFile("table", ".vt");
    // The approver starts first because function 23 waits on the modal chooser until it is
    // approved.
    Thread approver = approve(file);
    call(table, 23);
    approver.join();
    // Row 0's city becomes Paris after the save, so London after function 24 shows the file was
    // read back.
    call(table, 3, 0L, "city", "Paris");
    approver = approve(file);
    call(table, 24);
    approver.join();
    assertEquals("London", table.getValue(0, 2));
    // After function 8, loading again fails with error 28; the chooser is still approved and join
    // waits for the approver.
    call(table, 8);
    approver = approve(file);
    assertEquals(28, BuiltinsTest.errorOf(() -> call(table, 24)));
    approver.join();
  }
}
