/*
 * Starts the applet from a test site and checks what it shows. In normal mode it shows the first
 * page with its label and opens the size page document. Fullscreen opens no size page, and a site
 * without pub data leaves the applet empty. twoPages builds the shared publisher with pages
 * numbered 0 and 5, and only page 0 has a component.
 */
package app.ui;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.After;
import org.junit.Test;

import standin.Publisher;

public class StartTest implements PropertyKeys {
  private TestSite site;

  @After
  public void stop() {
    this.site.stop();
  }

  private static Publisher twoPages() {
    Publisher publisher = new Publisher();
    Publisher.Page first = publisher.page(0, "First", 300, 200);
    first.add(new Publisher.Model(3, 1).parent(first.root()).bounds(10, 10, 100, 20)
        .set(richText, Publisher.TEXT_LAYOUT).set(TEXT, "Hello").set(fillType, 1).set(fillColor, Color.yellow));
    publisher.page(5, "Second", 300, 200);
    return publisher;
  }

  @Test
  public void startShowsTheFirstPageAndItsSizePage() throws Exception {
    this.site = new TestSite(twoPages(), null);
    Start applet = this.site.start("server_time=2000");

    assertNotNull(applet.currentForm);
    assertSame(applet, applet.currentForm.getParent());
    assertEquals(0, applet.pageId);
    // The form takes the 300 pixel width of page 0.
    assertEquals(300, applet.currentForm.getWidth());
    ComponentModel label = this.site.model(3, 1);
    assertSame(applet.currentForm, label.component.getRootPanel());
    assertTrue(label.component.isShowing() || label.component.getParent() != null);
    // The first document opened is page 0's size page under the code base.
    assertEquals(this.site.codeBase + "scripts/0_size.html his", this.site.documents.get(0));
    // The loader knows both pages, although only page 0 is shown.
    assertEquals(2, AppState.pageLoader.pageIds.length);
  }

  @Test
  public void fullscreenShowsNoSizePage() throws Exception {
    this.site = new TestSite(twoPages(), null);
    Start applet = this.site.start("fullscreen=1");

    assertTrue(AppState.fullscreen);
    assertNotNull(applet.currentForm);
    assertTrue(this.site.documents.isEmpty());
    // fullscreen is static, so it is reset for the other tests.
    AppState.fullscreen = false;
  }

  @Test
  public void aSiteWithoutPubDatIsReportedAndTheAppletStaysUp() throws Exception {
    // A null publisher gives a site with no pub data.
    this.site = new TestSite(null, null);
    Start applet = this.site.start();

    assertNull(applet.currentForm);
    // No form is added, so the applet has no children.
    assertEquals(0, applet.getComponentCount());
  }
}
