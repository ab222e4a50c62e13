/*
 * Stand-in for ReadDBCol of the database client library com.cutex.db.cominterface, which no
 * registry serves: only the members the runtime calls.
 */
package com.cutex.db.cominterface;

/**
 * A column to read: its type code (-1 lets the database decide) and its SQL expression.
 */
public class ReadDBCol {
  public byte type;
  public String name;

  public ReadDBCol(byte type, String name) {
    this.type = type;
    this.name = name;
  }
}
