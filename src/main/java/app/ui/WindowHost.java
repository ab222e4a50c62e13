package app.ui;

import java.awt.Cursor;
import java.awt.Dimension;

/**
 * This interface should be implemented by all window-like
 * components.
 */
public interface WindowHost {
  /**
   * The cursor a window shows once its page is built.
   */
  public Cursor defaultCursor = Cursor.getDefaultCursor();

  public void showPage(final Form page);

  public void setVisible(boolean visible);

  /**
   * Signatures match the AWT window methods, so an AWT window subclass satisfies them directly.
   */
  public void pack();

  public Dimension getSize();

  public void setBounds(int x, int y, int width, int height);

  public void toFront();

  public void setCursor(Cursor cursor);
}
