/*
 * A check box component: it paints a square box, with a tick when CHECKED is true, and the TEXT to
 * its right, and each mouse press flips CHECKED in the model and repaints.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A check box with its TEXT beside it; a press switches CHECKED.
 */
public class CheckBoxView extends BaseComponent {
  public CheckBoxView(ComponentModel model) {
    super(model);
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        press();
      }
    });
  }

  protected void press() {
    this.model.setValue(CHECKED, !this.model.getBoolean(CHECKED));
    repaint();
  }

  protected void paintSelf(Graphics g) {
    Dimension size = getSize();
    paintGradientFill(g, 0, 0, size.width, size.height);
    g.setFont(this.model.getFont());
    FontMetrics metrics = g.getFontMetrics();
    // The box side is the font ascent, but never more than the height less 2; with ascent 12 and
    // height 10 the box is 8 and top is 1.
    int box = Math.min(metrics.getAscent(), size.height - 2);
    int top = (size.height - box) / 2;
    g.setColor(this.model.getColor(FOREGROUND).getValue());
    paintMark(g, top, box, this.model.getBoolean(CHECKED));
    // The baseline centres the ascent minus the descent in the height; height 20, ascent 12 and
    // descent 3 give (20 + 12 - 3) / 2 = 14.
    g.drawString(this.model.getString(TEXT), box + 6, (size.height + metrics.getAscent() - metrics.getDescent()) / 2);
    paintBevelBorder(g, size.width, size.height);
  }

  protected void paintMark(Graphics g, int top, int box, boolean checked) {
    g.drawRect(1, top, box, box);
    if (checked) {
      // The tick is two lines: from the left middle down to the bottom centre, then up to the top
      // right; box 10 at top 5 gives (3,10), (6,13), (9,7).
      g.drawLine(3, top + box / 2, 1 + box / 2, top + box - 2);
      g.drawLine(1 + box / 2, top + box - 2, box - 1, top + 2);
    }
  }
}
