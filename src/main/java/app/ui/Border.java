package app.ui;

import java.io.DataInput;
import java.io.IOException;

/**
 * A border's style with the colours and margins its styles paint with (see
 * BaseComponent.paintBevelBorder). Style 0 is no border.
 */
public class Border {
  public byte style;
  public RgbColor topColor;
  public RgbColor leftColor;
  public RgbColor bottomColor;
  public RgbColor rightColor;
  public RgbColor innerTopColor;
  public RgbColor innerLeftColor;
  public RgbColor innerBottomColor;
  public RgbColor innerRightColor;
  public RgbColor shadowColor;
  public RgbColor highlightColor;
  public RgbColor backgroundColor;
  public int topMargin;
  public int leftMargin;
  public int bottomMargin;
  public int rightMargin;

  public Border() {
    this.topColor = this.leftColor = this.bottomColor = this.rightColor = new RgbColor(0, null);
    this.innerTopColor = this.innerLeftColor = this.innerBottomColor = this.innerRightColor = this.topColor;
    this.shadowColor = this.highlightColor = this.backgroundColor = this.topColor;
  }

  /**
   * Stream order: style byte, eleven colours as ints (top, left, bottom, right, the four inner
   * ones in the same order, shadow, highlight, background), then the top, left, bottom and right
   * margins.
   */
  public Border(DataInput in) throws IOException {
    this.style = in.readByte();
    this.topColor = new RgbColor(in.readInt(), null);
    this.leftColor = new RgbColor(in.readInt(), null);
    this.bottomColor = new RgbColor(in.readInt(), null);
    this.rightColor = new RgbColor(in.readInt(), null);
    this.innerTopColor = new RgbColor(in.readInt(), null);
    this.innerLeftColor = new RgbColor(in.readInt(), null);
    this.innerBottomColor = new RgbColor(in.readInt(), null);
    this.innerRightColor = new RgbColor(in.readInt(), null);
    this.shadowColor = new RgbColor(in.readInt(), null);
    this.highlightColor = new RgbColor(in.readInt(), null);
    this.backgroundColor = new RgbColor(in.readInt(), null);
    this.topMargin = in.readInt();
    this.leftMargin = in.readInt();
    this.bottomMargin = in.readInt();
    this.rightMargin = in.readInt();
  }
}
