package app.ui;

import java.io.DataInput;
import java.io.IOException;

/**
 * One row template of a grid list (the TEMPLATES property): the model its rows are made from.
 */
public class RowTemplate {
  private ComponentModel model;

  public RowTemplate(DataInput in) throws IOException {
    this.model = new ComponentModel(in);
  }

  public ComponentModel getModel() {
    return this.model;
  }
}
