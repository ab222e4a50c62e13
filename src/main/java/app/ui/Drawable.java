package app.ui;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * One positioned item of rich text: a character or an inline image. Its link is the one it
 * belongs to, or null.
 */
public interface Drawable {
  public Drawable copyFor(ComponentModel owner);

  /**
   * width is the room up to the next item on the same line.
   */
  public void draw(Graphics graphics, int width);

  public Rectangle getBounds();

  public LinkAction getLink();

  public void setLink(LinkAction link);

  public void setBaseline(short baseline);

  public boolean isNewline();

  public boolean isSpace();

  /**
   * A fixed item, such as an image, forms a word group of its own.
   */
  public boolean isFixed();
}
