package app.ui;

import java.awt.Graphics;

/**
 * A radio button: a press checks it and clears the other buttons of its GROUP on the same page.
 */
public class RadioButtonView extends CheckBoxView {
  public RadioButtonView(ComponentModel model) {
    super(model);
  }

  protected void press() {
    Form form = getRootPanel();
    ComponentModel[] models = form == null ? new ComponentModel[] {this.model} : form.components.getModels();
    for (int i = 0; i < models.length; i++) {
      if (models[i] != this.model && models[i].getId(ID).type == 12 && models[i].getString(GROUP).equals(this.model.getString(GROUP)) && models[i].getBoolean(CHECKED)) {
        models[i].setValue(CHECKED, false);
        models[i].refresh();
      }
    }
    this.model.setValue(CHECKED, true);
    repaint();
  }

  protected void paintMark(Graphics g, int top, int box, boolean checked) {
    g.drawOval(1, top, box, box);
    if (checked) {
      g.fillOval(4, top + 3, box - 5, box - 5);
    }
  }
}
