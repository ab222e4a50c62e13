/*
 * Wraps a Swing text component made by a subclass, styles it from the component model and keeps
 * the model's TEXT in step with it both ways. Caret events push the field's text into the model,
 * and TEXT updates push the model's text back into the field. copyToField stops that second step
 * from echoing a change that came from the field. Input length is capped by a LimitedDocument tied
 * to the same model.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

/**
 * Base for components that wrap a Swing text component and
 * keep its text in sync with the model.
 */
public abstract class TextFieldBase extends BaseComponent implements CaretListener {
  public TextFieldBase(ComponentModel model) {
    super(model);
    this.textField = createTextComponent();
    // The document is installed before setText, so the initial text is already cut to MAX_LENGTH.
    this.textField.setDocument(new LimitedDocument(model));
    this.textField.setText(model.getString(PropertyKeys.TEXT));
    this.textField.setFont(model.getFont());
    // Non-opaque, so the fill and background image painted by paintSelf show through the field.
    this.textField.setOpaque(false);
    this.textField.setForeground(
        model.getColor(PropertyKeys.FOREGROUND).getValue());
    this.textField.setBorder(BorderFactory.createEmptyBorder());
    this.textField.setCaretColor(
        model.getColor(PropertyKeys.CARET_COLOR).getValue());
    this.textField.setSelectionColor(
        model.getColor(PropertyKeys.SELECTION_COLOR).getValue());
    this.textField.setSelectedTextColor(
        model.getColor(PropertyKeys.SELECTED_TEXT_COLOR).getValue());
    this.textField.setEditable(model.getBoolean(PropertyKeys.EDITABLE));
    this.textField.addCaretListener(this);
    // If addKeyListener ran before the field existed, it only stored the listener and this line
    // attaches it; with nothing stored, AWT ignores the null.
    this.textField.addKeyListener(this.keyListener);
  }
    
  protected abstract JTextComponent createTextComponent();
  
  public void addKeyListener(KeyListener keyListener) {
    // Only the latest listener is remembered, and it goes to the inner text field rather than to
    // this component.
    this.keyListener = keyListener;
    if (this.textField != null) {
      this.textField.addKeyListener(keyListener);
    }
  }

  public boolean requestFocus(boolean temporary) {
    if (this.textField != null) {
      return (this.textField.requestFocus(temporary));
    } else {
      return (false);
    }
  }

  /**
   * For TEXT, copyToField is false when the change came from caretUpdate. The field already holds
   * that text, and setting it again would reset the caret. Event 11 is dispatched in both cases.
   */
  public void onUpdate(Object propertyKey) {
    if (propertyKey.equals(PropertyKeys.CARET_COLOR)) {
      this.textField.setCaretColor(
          this.model.getColor(PropertyKeys.CARET_COLOR).getValue());
    } else if (propertyKey.equals(PropertyKeys.SELECTION_COLOR)) {
      this.textField.setSelectionColor(
          this.model.getColor(PropertyKeys.SELECTION_COLOR).getValue());
    } else if (propertyKey.equals(PropertyKeys.SELECTED_TEXT_COLOR)) {
      this.textField.setSelectedTextColor(
          this.model.getColor(PropertyKeys.SELECTED_TEXT_COLOR).getValue());
    } else if (propertyKey.equals(PropertyKeys.EDITABLE)) {
      this.textField.setEditable(
          this.model.getBoolean(PropertyKeys.EDITABLE));
    } else if (propertyKey.equals(PropertyKeys.TEXT)) {
      if (this.copyToField) {
        this.textField.setText(this.model.getString(PropertyKeys.TEXT));
      }
      this.model.eventHandler.fireEvent(11, null, true);
    }
  }

  public void insertText(String text) {
    int nCaretPosition;
    String value;

    nCaretPosition = this.textField.getCaretPosition();
    value = this.model.getString(PropertyKeys.TEXT);
    // Splices at the caret in the model's text, so "abcd" with caret 2 and text "X" becomes
    // "abXcd".
    value = value.substring(0, nCaretPosition) + text
        + value.substring(nCaretPosition, value.length());
    this.model.setString(PropertyKeys.TEXT, value);
  }

  public String getSelectedText() {
    return (this.textField.getSelectedText());
  }

  public void caretUpdate(CaretEvent e) {
    // Caret events fire on every caret move, so the model is written even when only the caret
    // moved. copyToField is set back to true right after, so later model changes reach the field
    // again.
    this.copyToField = false;
    this.model.setString(PropertyKeys.TEXT, this.textField.getText());
    this.copyToField = true;
  }

  protected void paintSelf(Graphics g) {
    Dimension size = getSize();
    paintGradientFill(g, 0, 0, size.width, size.height);
    paintBackgroundImage(g, 0, 0, size.width, size.height);
    paintBevelBorder(g, size.width, size.height);
  }
    
  protected JTextComponent textField;
  private KeyListener keyListener;
  /**
   * False only while caretUpdate writes to the model.
   */
  private boolean copyToField = true;
}
