package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Plain panel component that paints its background fill,
 * background image and bevel border.
 */
public class ContentPanel extends BaseComponent {

  public ContentPanel(ComponentModel model) {
    super(model);
  }

  /**
   * Painted in order: fill, then the image over it, then the border last so it stays on top.
   */
  protected void paintSelf(Graphics g) {
    Dimension size;

    size = getSize();
    paintGradientFill(g, 0, 0, size.width, size.height);
    paintBackgroundImage(g, 0, 0, size.width, size.height);
    paintBevelBorder(g, size.width, size.height);
  }
}
