package app.ui;

import java.awt.Color;

/**
 * A colour as a property value and as a script value (RGBColor). The AWT colour is made once and
 * kept.
 */
public class RgbColor {
  public int rgb;
  private Color color;

  public RgbColor(int rgb, Color color) {
    this.rgb = rgb;
    this.color = color;
  }

  public Color getValue() {
    if (this.color == null) {
      this.color = new Color(this.rgb);
    }
    return this.color;
  }

  public boolean equals(Object obj) {
    return obj instanceof RgbColor && ((RgbColor)obj).rgb == this.rgb;
  }

  public int hashCode() {
    return this.rgb;
  }

  /**
   * For example "#FF8000".
   */
  public String toString() {
    String hex = Integer.toHexString(this.rgb & 0xffffff).toUpperCase();
    return "#" + "000000".substring(hex.length()) + hex;
  }
}
