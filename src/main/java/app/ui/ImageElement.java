/*
 * Shows one picture per model: when the element paints with no image on its model and no load yet,
 * paintSelf starts run on a new thread, which loads the picture from its path and stores it on the
 * model. The image is then painted stretched to the current size. stop, which release calls, keeps
 * a load from starting and keeps a late result from being stored.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;

/**
 * Shows the image named by IMAGE_PATH, scaled to the component. run loads it; an image that was
 * freed is loaded again when the element paints. visible follows the element's visibility.
 */
public class ImageElement extends BaseComponent implements Runnable {
  protected MediaTracker tracker;
  private boolean loaded = false;
  private boolean stopped = false;

  public ImageElement(ComponentModel model) {
    super(model);
  }

  public void run() {
    ComponentModel owner = this.model;
    if (this.stopped || owner == null || owner.getString(IMAGE_PATH).length() == 0) {
      return;
    }
    // Set before the load so that paints arriving meanwhile start no second thread; it stays true
    // if the load returns null, so paint tries again only after setLoaded(false).
    setLoaded(true);
    BufferedImage image = AppState.pageLoader.loadImage(owner.getString(IMAGE_PATH), this);
    // stopped is checked again because release may come while the load runs.
    if (image != null && !this.stopped) {
      this.tracker = new MediaTracker(this);
      this.tracker.addImage(image, 0);
      owner.setImage(image);
      repaint();
    }
  }

  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  public void stop() {
    this.stopped = true;
  }

  protected void paintSelf(Graphics g) {
    Dimension size = getSize();
    paintGradientFill(g, 0, 0, size.width, size.height);
    if (this.model.getImage() != null) {
      g.drawImage(this.model.getImage(), 0, 0, size.width, size.height, this);
    }
    else if (!this.loaded && !this.stopped) {
      new Thread(this).start();
    }
    paintBevelBorder(g, size.width, size.height);
  }

  public void setVisible(boolean show) {
    super.setVisible(show);
    this.visible = show;
  }

  public void setVisibleInternal(boolean show) {
    super.setVisibleInternal(show);
    this.visible = show;
  }

  public void release() {
    stop();
    super.release();
  }
}
