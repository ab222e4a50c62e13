/*
 * Stand-in for ResultSet of the database client library com.cutex.db.cominterface, which no
 * registry serves: only the members the runtime calls.
 */
package com.cutex.db.cominterface;

import java.util.Vector;

/**
 * The rows a select returned, each a Vector of its field texts.
 */
public class ResultSet {
  private Vector rows;

  public ResultSet(Vector rows) {
    this.rows = rows;
  }

  public int getRowCount() {
    return this.rows.size();
  }

  public Vector getRow(int index) {
    return (Vector)this.rows.elementAt(index);
  }

  /**
   * The rows are dropped; the set is empty afterwards.
   */
  public void freeResult() {
    this.rows = new Vector();
  }
}
