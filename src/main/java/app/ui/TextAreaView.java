package app.ui;

import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * A text area (kind 9); it wraps its lines at word ends when WRAP is set.
 */
public class TextAreaView extends TextFieldView {
  public TextAreaView(ComponentModel model) {
    super(model);
  }

  protected JTextComponent createTextComponent() {
    JTextArea area = new JTextArea();
    area.setLineWrap(this.model.getBoolean(WRAP));
    area.setWrapStyleWord(true);
    return area;
  }
}
