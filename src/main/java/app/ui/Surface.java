package app.ui;

import java.awt.Graphics;

/**
 * A part of a component that paints from its parent's model. Only an active surface paints its
 * content; its children always paint.
 */
public class Surface extends TransparentPanel {
  protected ComponentModel parentModel;
  protected boolean active = true;

  public Surface(ComponentModel parentModel) {
    this.parentModel = parentModel;
  }

  public void paint(Graphics g) {
    if (this.active) {
      paintContent(g);
    }
    super.paint(g);
  }

  public void paintContent(Graphics g) {
  }

  public void refreshState() {
    repaint();
  }
}
