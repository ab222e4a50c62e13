package app.ui;

import java.awt.image.RGBImageFilter;

/**
 * Makes a component's offscreen picture translucent: the fill colour that BaseComponent paints
 * first becomes fully transparent, every other pixel takes the alpha. With alphaMode 1 the
 * pixels are turned grey as well.
 */
public class GrayscaleFilter extends RGBImageFilter implements PropertyKeys {
  static final int BACKGROUND = -157187;

  private ComponentModel model;
  private int alpha = 255;

  public GrayscaleFilter(ComponentModel model, BaseComponent component) {
    this.model = model;
    this.canFilterIndexColorModel = true;
  }

  public void setAlpha(int alpha) {
    this.alpha = Math.max(0, Math.min(255, alpha));
  }

  public int filterRGB(int x, int y, int rgb) {
    if ((rgb | 0xff000000) == BACKGROUND) {
      return 0;
    }
    if (this.model.getByte(alphaMode) == 1) {
      int grey = (((rgb >> 16) & 0xff) * 30 + ((rgb >> 8) & 0xff) * 59 + (rgb & 0xff) * 11) / 100;
      rgb = (grey << 16) | (grey << 8) | grey;
    }
    return (this.alpha << 24) | (rgb & 0xffffff);
  }
}
