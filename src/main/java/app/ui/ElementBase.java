package app.ui;

import java.awt.Dimension;

/**
 * An element of a grid layout: its cell, its span and its size.
 */
public class ElementBase {
  public ElementOwner parent;
  public int column;
  public int row;
  public int columnSpan;
  public int rowSpan;
  public Dimension size;

  public ElementBase(ElementOwner parent, int column, int row, int columnSpan, int rowSpan, Dimension size) {
    this.parent = parent;
    this.column = column;
    this.row = row;
    this.columnSpan = columnSpan;
    this.rowSpan = rowSpan;
    this.size = size;
  }
}
