/*
 * Builds one published page with a component of many kinds and starts a test site from it. It
 * checks that each model gets the expected view class, sits inside its parent's view, and takes
 * its kind defaults and template contents. The test then drives a drag between cells and a mouse
 * move over plain views. Finally it hides an image slot and paints it again, checking that the
 * image is freed and reloaded.
 */
package app.ui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Container;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.After;
import org.junit.Test;

import standin.Publisher;
import standin.Publisher.Model;
import xdev.ID;

/** Every kind shows from page data, placed by parent id, with kind defaults and templates. */
public class PageTest implements PropertyKeys {
  private TestSite site;

  @After
  public void stop() {
    this.site.stop();
  }

  /**
   * Marks a model as rich text with the publisher's text layout and sets its text. ScriptsTest and
   * SlideShowTest reuse this helper.
   */
  static Model text(Model model, String text) {
    return model.set(richText, Publisher.TEXT_LAYOUT).set(TEXT, text);
  }

  @Test
  public void everyKindShowsInItsParent() throws Exception {
    Publisher publisher = new Publisher();
    publisher.images.add("pic.png");
    // Defaults set 7 gives a green fill. The panel selects it through kindKey, and the later
    // colour check shows that green wins over the red set on the panel itself.
    publisher.kindDefaults.put(7, new LinkedHashMap<Integer, Object>());
    publisher.kindDefaults.get(7).put(fillColor, Color.green);
    // Template 1 holds one text model whose parent is this template root. The instance model below
    // is tied to template 1, so it shows the badge.
    ID templateRoot = new ID((byte)20, 1, (short)1, -1);
    publisher.templates.put((short)1, Arrays.asList(text(new Model(3, 90).set(PARENT_ID, templateRoot).bounds(0, 0, 50, 20), "badge")));
    Publisher.Page page = publisher.page(0, "All", 600, 400);
    Model panel = page.add(new Model(1, 1).parent(page.root()).bounds(0, 0, 100, 100).set(fillType, 1).set(fillColor, Color.red).set(kindKey, 7));
    Model label = page.add(text(new Model(3, 2).parent(panel).bounds(5, 5, 80, 20), "inside[IMG SRC=media/pic.png WIDTH=8 HEIGHT=6]"));
    // A content size of 300 by 300 inside a 100 by 100 view makes this panel scroll, and its child
    // is placed in the scroll track.
    Model scroll = page.add(new Model(2, 3).parent(page.root()).bounds(100, 0, 100, 100).set(CONTENT_WIDTH, 300).set(CONTENT_HEIGHT, 300));
    Model scrolled = page.add(text(new Model(3, 4).parent(scroll).bounds(0, 0, 50, 20), "scrolled"));
    // Delays this long keep the show on panel 0 for the whole test, so panel 1 stays hidden.
    Model slides = page.add(new Model(4, 5).parent(page.root()).bounds(200, 0, 100, 100).set(PANEL_COUNT, 2).set(DELAY, 100000));
    Model slide0 = page.add(new Model(14, 6).parent(slides).bounds(0, 0, 100, 100).set(PANEL_INDEX, 0).set(DELAY, 100000));
    Model slide1 = page.add(new Model(14, 7).parent(slides).bounds(0, 0, 100, 100).set(PANEL_INDEX, 1).set(DELAY, 100000));
    Model drag = page.add(new Model(7, 8).parent(page.root()).bounds(300, 0, 100, 100));
    // Two cells share the drag container. The one at position 1 has height 20, and the one at
    // position 0 has height 30, so the position 1 cell starts at y 30.
    Model cell = page.add(text(new Model(15, 9).parent(drag).bounds(0, 0, 100, 20), "cell").set(CELL_POSITION, 1));
    page.add(text(new Model(15, 11).parent(drag).bounds(0, 0, 100, 30), "first").set(CELL_POSITION, 0));
    Model instance = page.add(new Model(16, 10).parent(page.root()).bounds(400, 0, 100, 40));
    instance.id().template = 1;
    // Matched by index with the classes array below; each model is numbered 20 plus its index, so
    // the last kind, 21, is model 28.
    int[] kinds = {5, 6, 8, 9, 10, 11, 12, 13, 21};
    for (int i = 0; i < kinds.length; i++) {
      page.add(new Model(kinds[i], 20 + i).parent(page.root()).bounds(i * 60, 200, 50, 30).set(IMAGE_PATH, "pic.png").set(REFRESH_INTERVAL, 20)
          .set(MAX_LENGTH, 5).set(VALUE_SOURCE, new app.ui.DataType((byte)kinds[i], (byte)0)).set(VISIBLE_ROWS, 1));
    }
    // alpha 100 is what makes this panel translucent.
    Model glass = page.add(new Model(1, 40).parent(page.root()).bounds(0, 300, 50, 50).set(alpha, 100));
    // TEXT is set without the rich text layout; this is the plain cell in the mouse check.
    page.add(new Model(3, 41).parent(page.root()).bounds(60, 300, 50, 20).set(TEXT, "plain"));
    this.site = new TestSite(publisher, null);
    this.site.start();

    // Kinds 10 and 11 both show as ComboBoxView.
    Class<?>[] classes = {ToggleField.class, ImageSlot.class, TextFieldView.class, TextAreaView.class, ComboBoxView.class, ComboBoxView.class,
        RadioButtonView.class, CheckBoxView.class, ScaledImageWidget.class};
    for (int i = 0; i < kinds.length; i++) {
      assertEquals(classes[i], this.site.model(kinds[i], 20 + i).component.getClass());
    }
    BaseComponent panelView = this.site.model(1, 1).component;
    assertTrue(panelView instanceof ContentPanel);
    assertSame(panelView, this.site.model(3, 2).component.getParent());
    RichText inside = this.site.model(3, 2).getRichText(richText);
    assertEquals("inside[IMG SRC=media/pic.png WIDTH=8 HEIGHT=6]", inside.toString());
    // Item 6 follows the six characters of "inside" and is the image tag, sized 8 by 6 by its
    // WIDTH and HEIGHT.
    assertTrue(inside.items[6] instanceof StaticImage);
    assertEquals(new java.awt.Dimension(8, 6), inside.items[6].getBounds().getSize());
    assertTrue(this.site.model(2, 3).component instanceof ScrollPanel);
    assertTrue(this.site.model(3, 4).component.getParent() instanceof ScrollTrack);
    assertTrue(this.site.model(14, 6).component.isVisible());
    assertFalse(this.site.model(14, 7).component.isVisible());
    // Cells stand in CELL_POSITION order; one dragged below another takes its place.
    BaseComponent dragged = this.site.model(15, 9).component;
    assertSame(this.site.model(7, 8).component, dragged.getParent());
    // It sits at y 30 because the position 0 cell, 30 high, stands above it.
    assertEquals(30, dragged.getY());
    for (int id : new int[] {java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_DRAGGED, java.awt.event.MouseEvent.MOUSE_RELEASED}) {
      // Presses at y 5, then drags and releases at y -40 in the cell's own coordinates, which
      // lifts it above the other cell.
      dragged.dispatchEvent(new java.awt.event.MouseEvent(dragged, id, 0, 0, 5, id == java.awt.event.MouseEvent.MOUSE_PRESSED ? 5 : -40, 1, false));
    }
    assertEquals(0, dragged.getY());
    assertEquals(0, this.site.model(15, 9).getInt(CELL_POSITION));
    // The displaced cell moves down to 20, just under the dragged cell's height.
    assertEquals(20, this.site.model(15, 11).component.getY());
    Container template = this.site.model(16, 10).component;
    assertEquals(1, template.getComponentCount());
    assertEquals("badge", ((BaseComponent)template.getComponent(0)).model.getString(TEXT));
    assertEquals(Color.green, this.site.model(1, 1).getColor(fillColor).getValue());
    assertNotNull(this.site.model(6, 21).getImage());
    assertTrue(this.site.model(1, 40).component.translucent);
    // Pixel 50,50 lies inside the panel placed at 0,0 with size 100, so it shows the kind default
    // green.
    assertEquals(Color.green.getRGB(), TestSite.paint(this.site.applet.currentForm).getRGB(50, 50));
    // A scaled image and a cell without rich text have no link listener: the mouse over them throws nothing.
    for (ComponentModel plain : new ComponentModel[] {this.site.model(21, 28), this.site.model(3, 41)}) {
      plain.component.dispatchEvent(new java.awt.event.MouseEvent(plain.component, java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false));
    }

    // A hidden image slot frees its image, and loads it again when it paints.
    ComponentModel slot = this.site.model(6, 21);
    // The image is released in the background after hiding, so the loop polls for up to about two
    // seconds.
    slot.setValue(VISIBLE, false);
    for (int i = 0; i < 100 && slot.getImage() != null; i++) {
      Thread.sleep(20);
    }
    assertNull(slot.getImage());
    slot.setValue(VISIBLE, true);
    // Painting the shown slot starts the reload, which also finishes asynchronously.
    TestSite.paint(slot.component);
    for (int i = 0; i < 100 && slot.getImage() == null; i++) {
      Thread.sleep(20);
    }
    assertNotNull(slot.getImage());
  }
}
