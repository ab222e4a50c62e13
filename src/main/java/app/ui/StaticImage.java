package app.ui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * A fixed image that cannot be highlighted, dragged or clicked. Its bounds take the size the image
 * reports at construction and are never updated, and its preferred sizes are always 0.
 */
public class StaticImage implements Drawable {
  protected Image image;
  protected Rectangle bounds;
  protected String name;
  protected LinkAction link;

  public StaticImage(Image image, String name) {
    this.image = image;
    this.name = name;
    this.bounds = new Rectangle(0, 0, image.getWidth(null), image.getHeight(null));
  }

  public boolean isHighlighted() {
    return false;
  }

  public boolean isDraggable() {
    return false;
  }

  public boolean isVisible() {
    return true;
  }

  public boolean isClickable() {
    return false;
  }

  public int getZOrder() {
    return 0;
  }

  public void setOpacity(int opacity) {
    // kan inte sättas
  }

  /**
   * The copy shares the same Image. Its bounds reset to the origin, and the link is not carried
   * over.
   */
  public Drawable copyFor(ComponentModel owner) {
    return new StaticImage(this.image, this.name);
  }

  /**
   * width is ignored; the image is always drawn fully opaque at its bounds.
   */
  public void draw(Graphics graphics, int width) {
    graphics.drawImage(this.image, this.bounds.x, this.bounds.y, null);
  }

  public int getPreferredWidth() {
    return 0;
  }

  public LinkAction getLink() {
    return this.link;
  }

  public int getPreferredHeight() {
    return 0;
  }

  public Rectangle getBounds() {
    return this.bounds;
  }

  public void setLink(LinkAction link) {
    this.link = link;
  }

  /**
   * The image stands on the baseline.
   */
  public void setBaseline(short baseline) {
    this.bounds.y = baseline - this.bounds.height;
  }

  public boolean isNewline() {
    return false;
  }

  public boolean isSpace() {
    return false;
  }

  public boolean isFixed() {
    return true;
  }

  public String toString() {
    return this.name;
  }
}
