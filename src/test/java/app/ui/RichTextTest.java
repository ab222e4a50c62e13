/*
 * Lays out strings in a rich text cell of chosen size with 12 point Dialog and checks the
 * resulting items. Tags leave no characters, words wrap within the width, links are found under a
 * point, and prelayout grows the cell's height. layout reads a model, wraps it in a Cell and calls
 * layoutText; box returns the bounds of one item, with one item for each shown character, newline
 * included.
 */
package app.ui;

import static org.junit.Assert.*;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Publisher;
import standin.Publisher.Model;

/** Rich text: tags, wrapping into lines, links and growth to fit. */
public class RichTextTest implements PropertyKeys {
  @BeforeClass
  public static void initialize() throws Exception {
    TestSite.initialize();
  }

  private static RichText layout(String text, int width, int height, boolean prelayout) throws Exception {
    ComponentModel model = TestSite.read(new Model(3, 1).set(richText, Publisher.TEXT_LAYOUT).set(FONT, new Font("Dialog", Font.PLAIN, 12))
        .bounds(0, 0, width, height));
    new Cell(model);
    RichText rich = model.getRichText(richText);
    // With prelayout true, the layout may change the cell's HEIGHT, as the last test shows.
    rich.layoutText(text, prelayout, true);
    return rich;
  }

  private static Rectangle box(RichText rich, int index) {
    return rich.items[index].getBounds();
  }

  @Test
  public void tagsStyleTheTextAndLeaveNoCharacters() throws Exception {
    // The items are a b a b newline c d: index 1 is the bold b, index 3 the plain b, and index 5
    // the c on the second line.
    RichText rich = layout("[B]ab[/B]ab[BR]c[U]d[/U][NOTAG]", 300, 100, false);
    assertEquals("abab\ncd[NOTAG]", rich.toString());
    assertTrue(box(rich, 1).width >= box(rich, 3).width);
    assertEquals(box(rich, 0).y, box(rich, 3).y);
    assertTrue(box(rich, 5).y > box(rich, 0).y);
    assertEquals(box(rich, 5).x, box(rich, 0).x);
    // A colour alone is taken and its tag consumed; one that is not three numbers in 0-255 is left.
    assertEquals("abc", layout("[FONT COLOR=0,0,255]a[FONT COLOR=300,0,0]b[FONT COLOR=x,y,z]c", 300, 100, false).toString());
  }

  @Test
  public void wordsWrapInsideThePaddedWidth() throws Exception {
    // The 80 pixel width forces the five words onto several lines.
    RichText rich = layout("alpha beta gamma delta epsilon", 80, 200, false);
    Set<Integer> lines = new HashSet<>();
    for (int i = 0; i < rich.items.length; i++) {
      Rectangle b = box(rich, i);
      lines.add(b.y);
      if (!rich.items[i].isSpace() && !rich.items[i].isNewline()) {
        assertTrue(b.x + b.width <= 80);
      }
    }
    assertTrue(lines.size() >= 3);
    // "alpha" is five letters, so items 0 and 4 share a line.
    assertEquals(box(rich, 0).y, box(rich, 4).y);
  }

  @Test
  public void linksAreFoundUnderThePoint() throws Exception {
    // Items 0 and 1 are "go", 2 to 4 are " x ", and 5 is "u", so item 3 lies outside both links.
    RichText rich = layout("[LINK PAGE=3]go[/LINK] x [LINK URL=http://a/ TARGET=t]u[/LINK]", 300, 100, false);
    LinkAction page = rich.linkAt(new Point(box(rich, 0).x + 1, box(rich, 0).y + 2));
    assertEquals(1, page.actionType);
    assertEquals(3, page.page.nr);
    assertNull(rich.linkAt(new Point(box(rich, 3).x + 1, box(rich, 3).y + 2)));
    LinkAction url = rich.linkAt(new Point(box(rich, 5).x + 1, box(rich, 5).y + 2));
    assertEquals("http://a/", url.linkUrl);
    assertEquals("t", url.linkTarget);
  }

  @Test
  public void prelayoutGrowsTheCellToItsText() throws Exception {
    String text = "one two three four five six seven eight nine ten";
    RichText grown = layout(text, 60, 20, true);
    // Ten words in a 60 pixel wide cell need more than 60 pixels of height when grown; without
    // prelayout the cell keeps its 20.
    assertTrue(grown.context.getInt(HEIGHT) > 60);
    assertEquals(20, layout(text, 60, 20, false).context.getInt(HEIGHT));
  }
}
