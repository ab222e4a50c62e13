/*
 * Pairs a table id with a column id, either read from a stream or duplicated with copy.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;

public class Snapshot {
  public int tableId;
  public long columnId;

  /**
   * Stream order is tableId, then columnId.
   */
  public Snapshot(DataInput input) throws IOException {
    tableId = input.readInt();
    columnId = input.readLong();
  }

  private Snapshot() {
  }

  /**
   * Uses the private constructor to skip reading from a stream. It returns a separate object
   * holding the same two values.
   */
  public Snapshot copy() {
    Snapshot snapshot = new Snapshot();
    snapshot.tableId = this.tableId;
    snapshot.columnId = this.columnId;
    return snapshot;
  }
}
