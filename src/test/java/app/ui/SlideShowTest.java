/*
 * Checks the order of panels a SlideShow moves through, with and without bounce, and that shows
 * with a cycle count stop on their last panel. run serializes one show model and reads it back
 * into a ComponentModel subclass that records each CURRENT_INDEX set. It then adds three panels
 * with short delays and polls until enough moves are seen. The last test runs two counted shows on
 * a live site, then checks that a click event can still hide another component by id.
 */
package app.ui;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Publisher;
import standin.Publisher.Model;
import static standin.Publisher.Code.*;

/** The order in which a slide show moves through its panels, and when it stops. */
public class SlideShowTest implements PropertyKeys {
  private TestSite site;

  @After
  public void stop() {
    if (this.site != null) {
      this.site.stop();
    }
  }

  @BeforeClass
  public static void initialize() throws Exception {
    TestSite.initialize();
  }

  /** Runs a show of three panels and returns the indexes it moved to. */
  private static List<Object> run(boolean bounce, int cycles, int expected) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    Publisher.writeModels(new DataOutputStream(bytes), Arrays.asList(new Model(4, 1).bounds(0, 0, 50, 50)
        .set(PANEL_COUNT, 3).set(CURRENT_INDEX, 0).set(BOUNCE, bounce).set(CYCLE_COUNT, cycles)));
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    // Skips the leading int that writeModels writes, leaving the stream at the model itself.
    in.readInt();
    final Vector<Object> moves = new Vector<>();
    // Each index the show moves to passes through setValue; Vector's synchronized methods let the
    // show's thread add moves while the test reads them.
    ComponentModel model = new ComponentModel(in) {
      public void setValue(Object key, Object value) {
        if (key.equals(CURRENT_INDEX)) moves.add(value);
        super.setValue(key, value);
      }
    };
    SlideShow show = new SlideShow(model);
    ContentPanel[] panels = new ContentPanel[3];
    // Panels are added in reverse order, so the expected order depends on PANEL_INDEX, not on the
    // order of addition.
    for (int i = 2; i >= 0; i--) {
      panels[i] = new ContentPanel(TestSite.read(new Model(14, 10 + i).set(PANEL_INDEX, i).set(DELAY, 15)));
      show.addPanel(panels[i]);
    }
    for (int i = 0; i < 200 && moves.size() < expected; i++) {
      Thread.sleep(10);
    }
    // The extra wait lets a show that failed to stop record further moves, which the exact list
    // comparison would then catch.
    Thread.sleep(150);
    int shown = (Integer)moves.lastElement();
    for (int i = 0; i < 3; i++) {
      // Only the panel at the last recorded index is visible.
      assertEquals(i == shown, panels[i].isVisible());
    }
    return moves;
  }

  @Test
  public void aBouncingShowTurnsAtTheEndsAndCountsACycleAtTheStart() throws Exception {
    // Starting at 0, the bouncing show goes 1, 2, then turns back to 1, 0; reaching the start
    // again ends its one cycle.
    assertEquals(Arrays.asList(1, 2, 1, 0), run(true, 1, 4));
  }

  @Test
  public void aShowWithoutBounceWrapsAroundUntilItsCyclesAreDone() throws Exception {
    // Without bounce it goes 1, 2, then wraps to 0 to finish cycle one, and 1, 2 ends cycle two on
    // the last panel.
    assertEquals(Arrays.asList(1, 2, 0, 1, 2), run(false, 2, 5));
  }

  @Test
  public void countedShowsEndOnTheirLastPanelAndStayOnThePage() throws Exception {
    Publisher publisher = new Publisher();
    publisher.images.add("pic.png");
    Publisher.Page page = publisher.page(0, "Shows", 400, 300);
    Model bouncing = page.add(new Model(4, 1).parent(page.root()).bounds(0, 0, 100, 100).set(PANEL_COUNT, 3).set(BOUNCE, true).set(CYCLE_COUNT, 1));
    Model wrapping = page.add(new Model(4, 2).parent(page.root()).bounds(100, 0, 100, 100).set(PANEL_COUNT, 2).set(CYCLE_COUNT, 2));
    for (int i = 0; i < 3; i++) {
      page.add(new Model(14, 10 + i).parent(bouncing).bounds(0, 0, 100, 100).set(PANEL_INDEX, i).set(DELAY, 150));
    }
    for (int i = 0; i < 2; i++) {
      page.add(new Model(14, 20 + i).parent(wrapping).bounds(0, 0, 100, 100).set(PANEL_INDEX, i).set(DELAY, 130));
    }
    Model slot = page.add(new Model(6, 30).parent(page.root()).bounds(0, 150, 50, 50).set(IMAGE_PATH, "pic.png").set(REFRESH_INTERVAL, 50));
    page.add(PageTest.text(new Model(3, 31).parent(page.root()).bounds(100, 150, 50, 20), "hide").event(2, setProperty(slot.id(), VISIBLE, constant(false))));
    this.site = new TestSite(publisher, null);
    this.site.start();

    ComponentModel[] shows = {this.site.model(4, 1), this.site.model(4, 2)};
    BaseComponent[] lastPanels = {this.site.model(14, 10).component, this.site.model(14, 21).component};
    ComponentModel image = this.site.model(6, 30);
    BaseComponent button = this.site.model(3, 31).component;
    // 0,1,2,1,0 and 0,1,0,1: four steps each, then the shows stop where their count ends.
    Thread.sleep(1200);
    for (int i = 0; i < 2; i++) {
      // The bouncing show ends at index 0 and the wrapping one at index 1, matching i.
      assertEquals(i, shows[i].getInt(CURRENT_INDEX));
      // The view still refers to the same model the site holds.
      assertSame(shows[i], shows[i].component.model);
      assertTrue(lastPanels[i].isVisible());
    }
    // The page's scripts still find every component by id.
    ActionsTest.press(button, 2, 2);
    for (int i = 0; i < 100 && image.component.isVisible(); i++) {
      Thread.sleep(20);
    }
    assertFalse(image.component.isVisible());
  }
}
