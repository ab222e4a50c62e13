package app.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * One character of rich text with the style it was laid out in.
 */
public class CharItem implements Drawable {
  private char character;
  private Font font;
  private int ascent;
  private int descent;
  private int leading;
  private int rgb;
  private boolean underline;
  private int letterSpacing;
  private short baseline;
  private Rectangle bounds = new Rectangle();
  private LinkAction link;

  /**
   * A character read from a stream, where the flag tells that spacing was stored with it. Its
   * position comes with it, so its word spacing is already applied.
   */
  public CharItem(char character, Font font, int ascent, int descent, int leading, int rgb, boolean hasSpacing, int letterSpacing, byte wordSpacing) {
    this(character, font, ascent, descent, leading, rgb, false, letterSpacing);
  }

  /**
   * A character made by layoutText; textHeight is the font's height without leading.
   */
  public CharItem(char character, Font font, int ascent, int descent, int leading, int rgb, boolean underline, byte textHeight, int letterSpacing) {
    this(character, font, ascent, descent, leading, rgb, underline, letterSpacing);
    this.bounds.height = textHeight + leading;
  }

  private CharItem(char character, Font font, int ascent, int descent, int leading, int rgb, boolean underline, int letterSpacing) {
    this.character = character;
    this.font = font;
    this.ascent = ascent;
    this.descent = descent;
    this.leading = leading;
    this.rgb = rgb;
    this.underline = underline;
    this.letterSpacing = letterSpacing;
  }

  public Drawable copyFor(ComponentModel owner) {
    CharItem copy = new CharItem(this.character, this.font, this.ascent, this.descent, this.leading, this.rgb, this.underline, this.letterSpacing);
    copy.baseline = this.baseline;
    copy.bounds = new Rectangle(this.bounds);
    copy.link = this.link;
    return copy;
  }

  /**
   * Newlines and tabs draw nothing; an underline spans the given width.
   */
  public void draw(Graphics graphics, int width) {
    if (this.character == '\n' || this.character == '\t') {
      return;
    }
    graphics.setColor(new Color(this.rgb));
    graphics.setFont(this.font);
    graphics.drawString(String.valueOf(this.character), this.bounds.x, this.baseline);
    if (this.underline) {
      graphics.drawLine(this.bounds.x, this.baseline + 1, this.bounds.x + width - 1, this.baseline + 1);
    }
  }

  public Rectangle getBounds() {
    return this.bounds;
  }

  public LinkAction getLink() {
    return this.link;
  }

  public void setLink(LinkAction link) {
    this.link = link;
  }

  /**
   * The box is moved so that its text stands on the baseline.
   */
  public void setBaseline(short baseline) {
    this.baseline = baseline;
    this.bounds.y = baseline - this.ascent - this.leading;
  }

  public int getDescent() {
    return this.descent;
  }

  public int getLetterSpacing() {
    return this.letterSpacing;
  }

  public boolean isNewline() {
    return this.character == '\n';
  }

  public boolean isSpace() {
    return this.character == ' ' || this.character == '\t';
  }

  public boolean isFixed() {
    return false;
  }

  public boolean isTab() {
    return this.character == '\t';
  }

  public String toString() {
    return String.valueOf(this.character);
  }
}
