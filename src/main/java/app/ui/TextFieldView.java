/*
 * Puts the base class's text component into this component and refits it inside the margins on
 * each bounds change; TextAreaView reuses this and only swaps in a JTextArea.
 */
package app.ui;

import java.awt.Rectangle;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A one-line text field (kind 8) filling its component inside the margins.
 */
public class TextFieldView extends TextFieldBase {
  public TextFieldView(ComponentModel model) {
    super(model);
    add(this.textField);
  }

  protected JTextComponent createTextComponent() {
    return new JTextField();
  }

  public void onBoundsChanged(Rectangle bounds) {
    int[] margins = this.model.getMargins();
    // Margins are read as top, left, bottom, right: margins 3,2,3,2 on a 100x30 bounds give a
    // field at (2,3) sized 96x24.
    this.textField.setBounds(margins[1], margins[0], bounds.width - margins[1] - margins[3], bounds.height - margins[0] - margins[2]);
  }
}
