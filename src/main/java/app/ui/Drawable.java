package app.ui;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * One positioned item of rich text: a character or an inline image. Its parent is the link it
 * belongs to, or null.
 */
public interface Drawable {
  public Drawable copyFor(ComponentModel owner);

  /**
   * width is the room up to the next item on the same line.
   */
  public void draw(Graphics graphics, int width);

  public Rectangle getBounds();

  public Container2 getParent();

  public void setParent(Container2 parent);

  public void setBaseline(short baseline);

  public boolean isNewline();

  public boolean isSpace();

  /**
   * A fixed item, such as an image, forms a word group of its own.
   */
  public boolean isFixed();
}
