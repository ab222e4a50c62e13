/*
 * A cell that shows one image loaded from a source string and shrinks it to the cell's inner width
 * when it is wider. loadAndFit resolves the source as an absolute URL, then against the applet
 * code base, then under media/ in the code base. It returns the model's size with the height
 * replaced by the image height plus top and bottom padding.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.MalformedURLException;
import java.net.URL;

public class ScaledImageWidget extends Cell {
  private Image image;

  public ScaledImageWidget(ComponentModel owner) {
    super(owner);
    this.image = null;
  }

  /**
   * Example: width 200 with left and right padding of 10 gives maxWidth 180. A 360x240 image is
   * scaled to 180 wide, and the height of -1 keeps the aspect ratio, giving 120. With top and
   * bottom padding of 5, the returned height is 130.
   */
  public Dimension loadAndFit(String source) {
    // laddar en bild och beräknar storlek
    Dimension size = this.model.getSize();
    URL url = null;
    try {
      url = new URL(source);
    }
    catch (MalformedURLException mue) {
      try {
        url = new URL(AppState.applet.getCodeBase(), source);
      }
      catch (MalformedURLException mue2) {
        try {
          url = new URL(AppState.applet.getCodeBase(), new StringBuffer().append("media/").append(source).toString());
        }
        catch (MalformedURLException mue3) {
          url = null;
        }
      }
    }

    if (url!=null) {
      this.image = AppState.pageLoader.fetchImage(url, this);

      int[] insets = this.model.getPadding();
      int maxWidth = this.model.getInt(PropertyKeys.WIDTH) - insets[1] - insets[3];

      // getWidth returns -1 while the width is still unknown, and in that case no scaling happens.
      if (this.image.getWidth(null)>maxWidth) {
        this.image = image.getScaledInstance(maxWidth, -1, Image.SCALE_DEFAULT);
        try {
          // Waits for the scaled image to finish so that getHeight below returns its real height.
          MediaTracker tracker = new MediaTracker(this);
          tracker.addImage(this.image, 0);
          tracker.waitForID(0);
          tracker.removeImage(this.image, 0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }

      size.height = this.image.getHeight(null) + insets[0] + insets[2];
    }

    return size;
  }

  public void paintBody(Graphics graphics) {
    if (this.image!=null) {
      // skriver ut en bild
      int[] insets = this.model.getPadding();
      graphics.drawImage(this.image, insets[1], insets[0], this);
    }
    else {
      super.paintBody(graphics);
    }
  }
}
