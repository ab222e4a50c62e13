/*
 * Paints a bevelled button whose pressed look and text offset follow the model's CHECKED value,
 * which each mouse press inverts and stores back into the model.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A toggle button: a press switches CHECKED, and the button shows pressed while it is set.
 */
public class ToggleField extends BaseComponent {
  public ToggleField(ComponentModel model) {
    super(model);
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // The new state is derived from the model, not a local flag, so a CHECKED value set
        // elsewhere is what the next press inverts.
        setState(!ToggleField.this.model.getBoolean(CHECKED));
      }
    });
  }

  public void setState(boolean checked) {
    this.model.setValue(CHECKED, checked);
    repaint();
  }

  protected void paintSelf(Graphics g) {
    Dimension size = getSize();
    boolean checked = this.model.getBoolean(CHECKED);
    paintGradientFill(g, 0, 0, size.width, size.height);
    // Checked swaps the bevel colours, shading the top and left edges and lighting the bottom and
    // right, so the button looks sunken.
    g.setColor(this.model.getColor(checked ? BEVEL_SHADOW : BEVEL_HIGHLIGHT).getValue());
    g.drawLine(0, 0, size.width - 1, 0);
    g.drawLine(0, 0, 0, size.height - 1);
    g.setColor(this.model.getColor(checked ? BEVEL_HIGHLIGHT : BEVEL_SHADOW).getValue());
    g.drawLine(0, size.height - 1, size.width - 1, size.height - 1);
    g.drawLine(size.width - 1, 0, size.width - 1, size.height - 1);
    g.setColor(this.model.getColor(FOREGROUND).getValue());
    g.setFont(this.model.getFont());
    FontMetrics metrics = g.getFontMetrics();
    String text = this.model.getString(TEXT);
    int offset = checked ? 1 : 0;
    // The baseline (height + ascent - descent) / 2 centres the glyphs: height 20, ascent 12,
    // descent 4 gives 14; checked text moves one pixel right and down.
    g.drawString(text, (size.width - metrics.stringWidth(text)) / 2 + offset, (size.height + metrics.getAscent() - metrics.getDescent()) / 2 + offset);
  }
}
