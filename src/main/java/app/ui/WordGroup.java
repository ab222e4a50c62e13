package app.ui;

import java.util.Vector;

/**
 * A run of rich text items that is wrapped as a whole: a word, or a single space, tab, newline or
 * image.
 */
public class WordGroup {
  public Vector elements = new Vector();
  public Drawable[] cells = new Drawable[0];
  public int width;
  public int height;

  /**
   * Takes the items into cells and sums their widths, letter spacing included; the height is
   * that of the tallest item.
   */
  public void measure() {
    this.cells = new Drawable[this.elements.size()];
    this.elements.copyInto(this.cells);
    this.width = 0;
    this.height = 0;
    for (int i = 0; i < this.cells.length; i++) {
      this.width += advance(this.cells[i]);
      this.height = Math.max(this.height, this.cells[i].getBounds().height);
    }
  }

  static int advance(Drawable item) {
    return item.getBounds().width + (item instanceof CharItem ? ((CharItem)item).getLetterSpacing() - 1 : 0);
  }

  public boolean isBreak() {
    return this.cells.length == 1 && this.cells[0].isNewline();
  }

  public boolean isTab() {
    return this.cells.length == 1 && this.cells[0] instanceof CharItem && ((CharItem)this.cells[0]).isTab();
  }

  /**
   * A space may stand past the end of a line.
   */
  public boolean isFlexible() {
    return this.cells.length == 1 && this.cells[0].isSpace() && !isTab();
  }
}
