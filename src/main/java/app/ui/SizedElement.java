/*
 * Builds an element from a stream: four ints go to the base constructor, the next two ints form a
 * Dimension, and an ID is read last. Java evaluates the arguments left to right, which fixes this
 * stream order.
 */
package app.ui;

import java.awt.Dimension;
import java.io.DataInput;
import java.io.IOException;

import xdev.ID;

public class SizedElement extends ElementBase {
  public ID itemId;

  public SizedElement(ElementOwner parent, DataInput input) throws IOException {
    super(parent, input.readInt(), input.readInt(), input.readInt(), input.readInt(), new Dimension(input.readInt(), input.readInt()));
    this.itemId = new ID(input);
  }
}
