/*
 * Writes the binary form of a record set, a selector and text tokens by hand into one buffer, then
 * reads them back with the app classes. It checks the copies made for a row and the values tokens
 * give against a virtual table. id writes a type byte, a number, a short -1 and an int -1; token
 * writes type, table, column and key. in re-reads the whole buffer from its start each time it is
 * called.
 */
package app.ui;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.junit.Test;

import standin.Publisher;
import xdev2.PageInfo;

/** Records read from a stream and copied for a row, and the placeholders of virtual tables. */
public class StreamRecordsTest {
  private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  private final DataOutputStream out = new DataOutputStream(this.bytes);

  private void id(int type, int nr) throws IOException {
    this.out.writeByte(type);
    this.out.writeInt(nr);
    this.out.writeShort(-1);
    this.out.writeInt(-1);
  }

  private void token(int type, int table, long column, String key) throws IOException {
    this.out.writeByte(type);
    this.out.writeInt(table);
    this.out.writeLong(column);
    this.out.writeUTF(key);
  }

  private DataInputStream in() {
    return new DataInputStream(new ByteArrayInputStream(this.bytes.toByteArray()));
  }

  @Test
  public void recordsAndSelectorsAreCopiedForARow() throws Exception {
    // A record set header with id 3/7, function 2, and one entry targeting id 3/8 with a "name"
    // token, in the order RecordSet reads them.
    this.out.writeByte(Selector.S_ID_NAME);
    id(3, 7);
    this.out.writeBoolean(true);
    this.out.writeInt(2);
    this.out.writeInt(1);
    id(3, 8);
    token(0, 0, 0, "name");
    // Then a cell range selector covering rows 0 to 1 and columns 0 to 2, with function 9.
    this.out.writeByte(Selector.S_CELL_RANGE);
    for (int i : new int[] {0, 1, 0, 2}) this.out.writeInt(i);
    this.out.writeBoolean(false);
    this.out.writeInt(9);
    DataInputStream in = in();
    RecordSet records = new RecordSet(in);
    Selector range = new Selector(in);

    // withIndex puts row 4 as dbcNr on the header id and on each entry's target, and copies the
    // token. The original keeps dbcNr -1.
    RecordSet row = records.withIndex(4);
    assertEquals(4, row.header.id.dbcNr);
    assertEquals(-1, records.header.id.dbcNr);
    assertEquals(2, row.header.functionId.nr);
    assertEquals(8, row.entries[0].target.nr);
    assertEquals(4, row.entries[0].target.dbcNr);
    assertNotSame(records.entries[0].text, row.entries[0].text);
    assertEquals("name", row.entries[0].text.key);
    // copyShifted moves rows 0 to 1 down by 5, to 5 to 6, keeps the columns, and leaves the
    // original unchanged.
    Selector shifted = range.copyShifted(5);
    assertEquals(5, shifted.payload.firstRow);
    assertEquals(6, shifted.payload.lastRow);
    assertEquals(2, shifted.payload.lastColumn);
    assertEquals(0, range.payload.firstRow);
    assertEquals(9, shifted.functionId.nr);
  }

  @Test
  public void placeholdersSumAverageAndCountATablesColumn() throws Exception {
    Publisher.Table table = new Publisher.Table(4, "scores");
    table.columns.add(new Publisher.Column(41, "points", 0));
    // The point values 2 and 4.5 are numeric and "x" is not.
    for (String points : new String[] {"2", "x", "4.5"}) table.rows.add(new String[] {points});
    AppState.tables = new PageInfo[] {VirtualTableTest.read(table)};
    // Token types 0 to 5 on table 4, column 41, key "who", followed by one type 3 token on table
    // 5, which is not loaded.
    for (int type = 0; type <= 5; type++) token(type, 4, 41, "who");
    token(3, 5, 41, "");
    DataInputStream in = in();
    Hashtable<String, String> values = new Hashtable<>();
    values.put("who", "Ada");
    // Type 0 looks up "who" and type 1 returns the 7 passed in. Type 3 sums 2 + 4.5 = 6.5, type 4
    // averages 6.5 / 2 = 3.25 while skipping "x", and type 5 counts all 3 rows. String.format uses
    // the default locale, as the expected decimal separator must.
    String[] expected = {"Ada", "7", "{nb}", String.format("%.1f", 6.5), String.format("%.2f", 3.25), "3"};
    for (int type = 0; type <= 5; type++) {
      TextToken token = new TextToken(in);
      assertEquals(expected[type], token.copy().evaluate(values, 7));
    }
    // Table 5 is not among the loaded tables, so its sum is empty.
    assertEquals("", new TextToken(in).evaluate(values, 1));
  }
}
