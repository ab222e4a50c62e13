package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A text cell: its rich text (richText) laid out from TEXT, with links that react to the
 * mouse. A cell without rich text has no link listener.
 */
public class Cell extends BaseComponent {
  /**
   * The text is laid out at once, so that a cell made for a grid list entry shows it too.
   */
  public Cell(ComponentModel model) {
    super(model);
    if (model.getRichText(richText) != null) {
      ComponentMouseListener links = new ComponentMouseListener();
      addMouseListener(links);
      addMouseMotionListener(links);
      model.loader.reload();
    }
  }

  protected void paintSelf(Graphics g) {
    Dimension size = getSize();
    paintGradientFill(g, 0, 0, size.width, size.height);
    paintBackgroundImage(g, 0, 0, size.width, size.height);
    paintBody(g);
    paintBevelBorder(g, size.width, size.height);
  }

  public void paintBody(Graphics graphics) {
    RichText text = this.model.getRichText(richText);
    if (text != null) {
      text.paint(graphics);
    }
  }

  /**
   * A new text or image path is loaded at once.
   */
  public void onUpdate(Object key) {
    if (key.equals(TEXT) || key.equals(IMAGE_PATH)) {
      this.model.loader.reload();
    }
  }
}
