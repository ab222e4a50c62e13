package app.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Grid bag constraints that are set in one call; the shared instance serves every grid list. As
 * a section's arrangement it also holds how many rows and columns the section fills and in which
 * order (orientation 1 fills rows first).
 */
public class Layouts extends GridBagConstraints {
  public static Layouts constraints = new Layouts();

  public int rows;
  public int columns;
  public byte orientation;

  public void set(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int anchor, int fill, Insets insets) {
    this.gridx = gridx;
    this.gridy = gridy;
    this.gridwidth = gridwidth;
    this.gridheight = gridheight;
    this.weightx = weightx;
    this.weighty = weighty;
    this.anchor = anchor;
    this.fill = fill;
    this.insets = insets;
  }
}
