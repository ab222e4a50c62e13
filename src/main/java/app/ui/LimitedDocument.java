package app.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This document class limits the text to the maximum length
 * set in the component model.
 */
public class LimitedDocument extends PlainDocument implements PropertyKeys {
  public LimitedDocument(ComponentModel model) {
    this.owner = model;
  }

  /**
   * Cuts the inserted text to the room left under MAX_LENGTH. With limit 10 and length 8, pasting
   * "abcde" inserts "ab".
   */
  public void insertString(int offs, String str, AttributeSet a)
      throws BadLocationException {
    int nAllowed;

    nAllowed = this.owner.getInt(PropertyKeys.MAX_LENGTH) - getLength();
    str = str.substring(0, Math.max(0, Math.min(nAllowed, str.length())));
    super.insertString(offs, str, a);
  }
    
  private ComponentModel owner;
}
