package app.ui;

import java.io.DataInput;
import java.io.IOException;

/**
 * One row template of a grid list (the TEMPLATES property): the model its rows are made from.
 */
public class Binding2 {
  private ComponentModel model;

  public Binding2(DataInput in) throws IOException {
    this.model = new ComponentModel(in);
  }

  public ComponentModel getModel() {
    return this.model;
  }
}
