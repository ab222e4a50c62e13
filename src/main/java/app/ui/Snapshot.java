package app.ui;

import java.io.DataInput;
import java.io.IOException;

public class Snapshot {
  public int count;
  public long timestamp;

  /**
   * Stream order is count, then timestamp.
   */
  public Snapshot(DataInput input) throws IOException {
    count = input.readInt();
    timestamp = input.readLong();
  }

  /**
   * Used only by copy, so copying needs no stream.
   */
  private Snapshot() {
  }

  public Snapshot copy() {
    Snapshot snapshot = new Snapshot();
    snapshot.count = this.count;
    snapshot.timestamp = this.timestamp;
    return snapshot;
  }
}
