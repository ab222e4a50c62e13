/*
 * Builds one page of input components plus two texts, 3:1 and 3:2, that scripts write into, then
 * presses and types into the components and checks both the models and the scripts' effects. Field
 * 8:3 has a script in event slot 11 that copies its text into 3:1, and the multi-select list 10:4
 * has one in slot 12 that writes "picked" into 3:2. Because those scripts finish after the event
 * that starts them, the tests poll with waitFor. Row positions for pressing list items come from
 * row(), which has to agree with how the lists lay out their rows in the PLAIN font.
 */
package app.ui;

import static org.junit.Assert.*;
import static standin.Publisher.Code.*;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

import app.ui.DataType;
import standin.Publisher;
import standin.Publisher.Model;

/** Typing, clicking list items, radio groups and check boxes, with their events. */
public class FormFieldsTest implements PropertyKeys {
  /**
   * Every list gets this font, so row() can compute row heights from the same metrics the list
   * draws with.
   */
  private static final Font PLAIN = new Font("Dialog", Font.PLAIN, 12);
  private TestSite site;

  @After
  public void stop() {
    this.site.stop();
  }

  /** A script for the given event slot that writes the component's TEXT, or text, into the label. */
  private static Publisher.Script copyTo(Model owner, int slot, Model label, Object text) {
    Publisher.Script script = new Publisher.Script(owner.id());
    script.slots[slot] = new Publisher.Function(1, "copy", block(
        setProperty(label.id(), TEXT, text == null ? property(null, TEXT) : constant(text))));
    return script;
  }

  static Model list(Model model, int kind, boolean multi, String... items) {
    ListModel list = new ListModel();
    list.addAll(Arrays.asList(items));
    list.multiSelect = multi;
    // Three visible rows leave the four-item list 10:4 with more rows than it shows, which the
    // scroll test relies on; the height of 0 in each list's bounds is left to the list itself.
    return model.set(FONT, PLAIN).set(VALUE_SOURCE, new DataType((byte)kind, (byte)0)).set(ITEMS, list).set(VISIBLE_ROWS, 3);
  }

  private Start start() throws Exception {
    Publisher publisher = new Publisher();
    Publisher.Page page = publisher.page(0, "Form", 400, 300);
    Model typed = page.add(PageTest.text(new Model(3, 1).parent(page.root()).bounds(0, 250, 100, 20), ""));
    Model picked = page.add(PageTest.text(new Model(3, 2).parent(page.root()).bounds(100, 250, 100, 20), ""));
    Model field = page.add(new Model(8, 3).parent(page.root()).bounds(0, 0, 100, 20).set(MAX_LENGTH, 5).set(TEXT, "ab").set(EDITABLE, true));
    field.set(SCRIPT, copyTo(field, 11, typed, null));
    Model colours = page.add(list(new Model(10, 4).parent(page.root()).bounds(0, 30, 100, 0), 10, true, "red", "green", "blue", "black"));
    colours.set(SCRIPT, copyTo(colours, 12, picked, "picked"));
    page.add(list(new Model(10, 5).parent(page.root()).bounds(110, 30, 100, 0), 10, false, "one", "two", "three"));
    Model box = page.add(new Model(1, 6).parent(page.root()).bounds(220, 30, 150, 100));
    page.add(list(new Model(11, 7).parent(box).bounds(10, 10, 100, 0), 11, false, "de", "se", "fi"));
    page.add(new Model(12, 8).parent(page.root()).bounds(0, 150, 80, 20).set(GROUP, "g").set(TEXT, "a").set(CHECKED, true).set(FONT, PLAIN));
    page.add(new Model(12, 9).parent(page.root()).bounds(80, 150, 80, 20).set(GROUP, "g").set(TEXT, "b").set(FONT, PLAIN));
    page.add(new Model(13, 10).parent(page.root()).bounds(160, 150, 80, 20).set(TEXT, "c").set(FONT, PLAIN));
    this.site = new TestSite(publisher, null);
    return this.site.start();
  }

  private static void press(BaseComponent component, int x, int y, boolean control) {
    // Unlike ActionsTest.press, this dispatches on the calling thread; control sets CTRL_DOWN_MASK
    // for multi-selection.
    component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
        control ? InputEvent.CTRL_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1));
  }

  /** The y of a list row's middle. */
  private static int row(BaseComponent list, int index, int header) {
    // One row is the font height plus 2; with a font height of 15, rows are 17 high and row 1's
    // middle is at 17 + 8 = 25, plus the header.
    int height = list.getFontMetrics(PLAIN).getHeight() + 2;
    return header + index * height + height / 2;
  }

  private void waitFor(ComponentModel model, String text) throws InterruptedException {
    // Polls up to about two seconds, then asserts so a miss reports the text actually found.
    for (int i = 0; i < 100 && !model.getString(TEXT).equals(text); i++) {
      Thread.sleep(20);
    }
    assertEquals(text, model.getString(TEXT));
  }

  @Test
  public void fieldsTakeInputAndFireTheirEvents() throws Exception {
    start();
    final JTextComponent text = ((TextFieldBase)this.site.model(8, 3).component).textField;
    // Typing happens on the event thread, where the caret follows the text.
    SwingUtilities.invokeAndWait(() -> {
      // With the caret after "ab", inserting "cdefg" would make "abcdefg", but MAX_LENGTH 5 cuts
      // it to "abcde".
      text.setCaretPosition(2);
      text.replaceSelection("cdefg");
    });
    assertEquals("abcde", text.getText());
    assertEquals("abcde", this.site.model(8, 3).getString(TEXT));
    // The slot 11 script has copied the field's new text into 3:1.
    waitFor(this.site.model(3, 1), "abcde");
    // A key listener added to the field hears the keys typed into it.
    final java.util.List<KeyEvent> heard = new java.util.ArrayList<>();
    this.site.model(8, 3).component.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        heard.add(e);
      }
    });
    // The key event goes to the inner text field, yet the listener added on the outer component
    // hears it exactly once.
    SwingUtilities.invokeAndWait(() -> text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a')));
    assertEquals(1, heard.size());

    BaseComponent colours = this.site.model(10, 4).component;
    ListModel items = this.site.model(10, 4).getList(ITEMS);
    // A plain press selects "green", a control press adds "blue", and the selection reads back
    // joined by commas; a second control press on "green" removes it again.
    press(colours, 10, row(colours, 1, 0), false);
    press(colours, 10, row(colours, 2, 0), true);
    assertEquals("green,blue", items.getSelectedValue());
    waitFor(this.site.model(3, 2), "picked");
    press(colours, 10, row(colours, 1, 0), true);
    assertEquals("blue", items.getSelectedValue());

    BaseComponent drop = this.site.model(11, 7).component;
    java.awt.Container box = drop.getParent();
    // Pressing the drop-down moves it from its container onto the current form and makes it taller
    // than 40.
    press(drop, 10, 5, false);
    assertSame(this.site.applet.currentForm, drop.getParent());
    assertTrue(drop.getHeight() > 40);
    // The open drop-down's rows start one row height down, below the row showing the current
    // choice.
    int header = drop.getFontMetrics(PLAIN).getHeight() + 2;
    press(drop, 10, row(drop, 2, header), false);
    assertEquals("fi", this.site.model(11, 7).getList(ITEMS).getSelectedValue());
    // Choosing an item puts the drop-down back in its container at its closed height, under 30.
    assertSame(box, drop.getParent());
    assertTrue(drop.getHeight() < 30);

    // Checking 12:9 unchecks 12:8, the other button in group "g"; the check box 13:10 turns on
    // when pressed.
    press(this.site.model(12, 9).component, 5, 5, false);
    assertFalse(this.site.model(12, 8).getBoolean(CHECKED));
    assertTrue(this.site.model(12, 9).getBoolean(CHECKED));
    press(this.site.model(13, 10).component, 5, 5, false);
    assertTrue(this.site.model(13, 10).getBoolean(CHECKED));
  }

  @Test
  public void aListThatShrinksUnderItsRowsDropsItsScrollBar() throws Exception {
    start();
    ComboBoxView colours = (ComboBoxView)this.site.model(10, 4).component;
    ScrollBar bar = null;
    for (java.awt.Component child : colours.getComponents()) {
      if (child instanceof ScrollBar) bar = (ScrollBar)child;
    }
    // Scroll offset 1 is set first, so if the offset outlived the list it would shift the press
    // below onto a wrong row.
    bar.setValue(1);
    ListModel two = new ListModel();
    two.addAll(Arrays.asList("white", "grey"));
    // Two items fit into three visible rows; after painting, a press on row 1 must pick "grey", so
    // no scroll offset is left in force.
    SwingUtilities.invokeAndWait(() -> this.site.model(10, 4).setValue(ITEMS, two));
    colours.paintSelf(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
    press(colours, 10, row(colours, 1, 0), false);
    assertEquals("grey", two.getSelectedValue());
    // A drop-down with no more items than rows has no bar to take its offset from.
    ((ComboBoxView)this.site.model(11, 7).component).onScroll();
  }

  @Test
  public void aSingleSelectListIgnoresTheControlKey() throws Exception {
    start();
    BaseComponent list = this.site.model(10, 5).component;
    // In a single-select list the control press at row 2 replaces the selection, leaving only
    // "three".
    press(list, 10, row(list, 0, 0), false);
    press(list, 10, row(list, 2, 0), true);
    assertEquals("three", this.site.model(10, 5).getList(ITEMS).getSelectedValue());
    // y 200 lies below the three rows, and pressing there leaves the selection unchanged.
    press(list, 10, 200, false);
    assertEquals("three", this.site.model(10, 5).getList(ITEMS).getSelectedValue());
  }
}
