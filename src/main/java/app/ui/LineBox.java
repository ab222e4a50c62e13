package app.ui;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * One line of laid out rich text: the word groups that fit into its bounds.
 */
public class LineBox {
  private Rectangle bounds;
  private Vector groups = new Vector();

  public LineBox(Rectangle bounds) {
    this.bounds = bounds;
  }

  public void add(WordGroup group) {
    this.groups.addElement(group);
  }

  /**
   * Places the items left to right on a common baseline, lineHeight below the line's top less
   * the deepest descent; spaces are widened by wordSpacing. Returns the last item placed.
   */
  public Drawable build(byte wordSpacing, int lineHeight, int lineIndex) {
    int descent = 0;
    for (int g = 0; g < this.groups.size(); g++) {
      Drawable[] cells = ((WordGroup)this.groups.elementAt(g)).cells;
      for (int i = 0; i < cells.length; i++) {
        if (cells[i] instanceof CharItem) descent = Math.max(descent, ((CharItem)cells[i]).getDescent());
      }
    }
    short baseline = (short)(this.bounds.y + lineHeight - descent);
    int x = this.bounds.x;
    Drawable last = null;
    for (int g = 0; g < this.groups.size(); g++) {
      WordGroup group = (WordGroup)this.groups.elementAt(g);
      for (int i = 0; i < group.cells.length; i++) {
        last = group.cells[i];
        last.getBounds().x = x;
        last.setBaseline(baseline);
        x += WordGroup.advance(last);
      }
      if (group.isFlexible()) {
        x += wordSpacing;
      }
    }
    return last;
  }
}
