package app.ui;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A scroll bar drawn by the runtime. Its value runs from min to max; visible is the share of the
 * content that can be seen, which sizes the thumb. A change of value is handed to the owner's
 * onScroll, which moves the content.
 */
public class ScrollBar extends TransparentPanel {
  private int orientation;
  private int min;
  private int max;
  private int value;
  private double visible;
  private int step;
  private Component owner;
  private Border style = new Border();
  private int dragOffset = -1;

  /**
   * orientation is Adjustable.VERTICAL or Adjustable.HORIZONTAL.
   */
  public ScrollBar(int orientation, int min, int max, double visible, int step, Component owner) {
    this.orientation = orientation;
    this.owner = owner;
    this.step = step;
    setValues(min, max, visible, min);
    MouseAdapter mouse = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        int position = position(e);
        int[] thumb = thumb();
        if (position >= thumb[0] && position < thumb[0] + thumb[1]) {
          ScrollBar.this.dragOffset = position - thumb[0];
        }
        else {
          // A press beside the thumb moves one page towards the press.
          setValue(ScrollBar.this.value + (position < thumb[0] ? -page() : page()));
        }
      }

      public void mouseReleased(MouseEvent e) {
        ScrollBar.this.dragOffset = -1;
      }

      public void mouseDragged(MouseEvent e) {
        if (ScrollBar.this.dragOffset >= 0) {
          int[] thumb = thumb();
          int room = length() - thumb[1];
          if (room > 0) {
            setValue(ScrollBar.this.min + (int)Math.round((double)(position(e) - ScrollBar.this.dragOffset) * (ScrollBar.this.max - ScrollBar.this.min) / room));
          }
        }
      }
    };
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
  }

  public int getValue() {
    return this.value;
  }

  /**
   * Keeps the value between min and max.
   */
  public void setValue(int value) {
    int newValue = Math.max(this.min, Math.min(this.max, value));
    if (newValue != this.value) {
      this.value = newValue;
      repaint();
      if (this.owner instanceof BaseComponent) {
        ((BaseComponent)this.owner).onScroll();
      }
    }
  }

  public int getMaximum() {
    return this.max;
  }

  public int getUnitIncrement() {
    return this.step;
  }

  public void setStep(int step) {
    this.step = step;
  }

  public void setValues(int min, int max, double visible, int value) {
    this.min = min;
    this.max = Math.max(min, max);
    this.visible = Math.max(0.0, Math.min(1.0, visible));
    this.value = Math.max(this.min, Math.min(this.max, value));
    repaint();
  }

  /**
   * The style's background colour fills the track, its highlight and shadow colours bevel the
   * thumb and its top colour fills it.
   */
  public void applyStyle(Border style) {
    this.style = style;
    repaint();
  }

  public void refreshState() {
    repaint();
  }

  private int length() {
    Dimension size = getSize();
    return this.orientation == Adjustable.VERTICAL ? size.height : size.width;
  }

  private int position(MouseEvent e) {
    return this.orientation == Adjustable.VERTICAL ? e.getY() : e.getX();
  }

  private int page() {
    int range = this.max - this.min;
    return this.visible >= 1.0 ? range : Math.max(Math.max(1, this.step), (int)Math.round(range * this.visible / (1.0 - this.visible)));
  }

  /**
   * Start and length of the thumb along the bar.
   */
  private int[] thumb() {
    int length = length();
    int size = Math.min(length, Math.max(8, (int)Math.round(length * this.visible)));
    int range = this.max - this.min;
    int start = range == 0 ? 0 : (int)Math.round((double)(this.value - this.min) * (length - size) / range);
    return new int[] {start, size};
  }

  public void paint(Graphics g) {
    Dimension size = getSize();
    g.setColor(this.style.style == 0 ? Color.lightGray : this.style.backgroundColor.getValue());
    g.fillRect(0, 0, size.width, size.height);
    int[] thumb = thumb();
    int x = this.orientation == Adjustable.VERTICAL ? 0 : thumb[0];
    int y = this.orientation == Adjustable.VERTICAL ? thumb[0] : 0;
    int width = this.orientation == Adjustable.VERTICAL ? size.width : thumb[1];
    int height = this.orientation == Adjustable.VERTICAL ? thumb[1] : size.height;
    g.setColor(this.style.style == 0 ? Color.gray : this.style.topColor.getValue());
    g.fillRect(x, y, width, height);
    g.setColor(this.style.style == 0 ? Color.white : this.style.highlightColor.getValue());
    g.drawLine(x, y, x + width - 1, y);
    g.drawLine(x, y, x, y + height - 1);
    g.setColor(this.style.style == 0 ? Color.darkGray : this.style.shadowColor.getValue());
    g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
  }
}
