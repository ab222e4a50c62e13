package app.ui;

import xdev.ID;

/**
 * Binds a column of a grid list's table to a component of its entries. Kind 0 sets the text,
 * kind 1 the image path; image paths are applied after the texts.
 */
public class CellValueBinding implements PropertyKeys {
  public ID identifier;
  public int kind;
  public String column;

  public CellValueBinding(ID identifier, int kind, String column) {
    this.identifier = identifier;
    this.kind = kind;
    this.column = column;
  }

  public void applyValue(ComponentModel model, Object value) {
    model.setValue(this.kind == 1 ? IMAGE_PATH : TEXT, String.valueOf(value));
  }
}
