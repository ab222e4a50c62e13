package app.ui;

import javax.swing.JPanel;

/**
 * A lightweight container that paints no background of its own, so what lies below shows
 * through. Its children are placed where their bounds say.
 */
public class TransparentPanel extends JPanel {
  public TransparentPanel() {
    super(null);
    setOpaque(false);
  }
}
