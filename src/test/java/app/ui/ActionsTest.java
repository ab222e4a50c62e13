/*
 * Builds a two-page site with Publisher, starts it in a TestSite and drives it the way a user
 * would, by pressing components and typing on the event thread. Results are checked through the
 * strings the site records in documents and shown, each a target followed by a space and a frame
 * name. The first test goes through form submit and reset, URL and mail actions, links inside rich
 * text, page changes by link, by id and by script builtins, and page scripts. The second test
 * calls the PageLoader's buildQuery, isInChain and escape directly. Each test must assign site
 * before starting it, since the @After method stops it.
 */
package app.ui;

import static org.junit.Assert.*;
import static standin.Publisher.Code.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Test;

import standin.Publisher;
import standin.Publisher.Model;
import xdev.ID;

/** Click actions, links in text, pages opened by id and by name, page scripts. */
public class ActionsTest implements PropertyKeys {
  private TestSite site;

  @After
  public void stop() {
    this.site.stop();
  }

  /** A press, on the event thread as a user's press is. */
  static void press(BaseComponent component, int x, int y) {
    // The press goes through PageLoader.onEventThread, so the component's handlers run where a
    // real press would run them; the event has button 1 and a click count of 1.
    PageLoader.onEventThread(() -> component.dispatchEvent(
        new MouseEvent(component, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
  }

  private void press(int kind, int nr) {
    // The point 2,2 lies inside every component this test presses, the smallest being 50 by 10.
    press(this.site.model(kind, nr).component, 2, 2);
  }

  private static Publisher site() {
    Publisher publisher = new Publisher();
    Publisher.Page page = publisher.page(0, "First", 400, 400);
    // Form 1:1 holds the inner container 1:2, which alone holds field 8:3; field 8:6 sits on the
    // page root, outside the form, so it must never show up in a query.
    Model form = page.add(new Model(1, 1).parent(page.root()).bounds(0, 0, 300, 150));
    Model inner = page.add(new Model(1, 2).parent(form).bounds(0, 0, 300, 100));
    page.add(new Model(8, 3).parent(inner).bounds(0, 0, 100, 20).set(TITLE, "name").set(TEXT, "Ada Lovelace").set(MAX_LENGTH, 40));
    page.add(new Model(13, 4).parent(form).bounds(0, 30, 100, 20).set(TITLE, "agree").set(CHECKED, true));
    page.add(FormFieldsTest.list(new Model(11, 5).parent(form).bounds(0, 60, 100, 0), 11, false, "red", "blue").set(TITLE, "colour"));
    page.add(new Model(8, 6).parent(page.root()).bounds(0, 160, 100, 20).set(TITLE, "outside").set(TEXT, "x").set(MAX_LENGTH, 5));
    page.add(new Model(8, 7).parent(form).bounds(0, 100, 100, 20).set(TITLE, "nick").set(TEXT, "Ada").set(MAX_LENGTH, 5));
    page.add(new Model(12, 16).parent(form).bounds(200, 0, 50, 20).set(GROUP, "plan").set(TEXT, "basic").set(CHECKED, false));
    page.add(new Model(12, 17).parent(form).bounds(200, 30, 50, 20).set(GROUP, "plan").set(TEXT, "pro").set(CHECKED, true));
    // Pressing this text submits the form: the test expects order.php, resolved against the code
    // base, with the query appended and "result" as the frame.
    page.add(PageTest.text(new Model(3, 10).parent(form).bounds(0, 120, 50, 10), "send").action(4, "order.php", "result"));
    page.add(PageTest.text(new Model(3, 11).parent(form).bounds(60, 120, 50, 10), "reset").action(5));
    page.add(PageTest.text(new Model(3, 12).parent(page.root()).bounds(0, 300, 50, 10), "page").page(1));
    page.add(PageTest.text(new Model(3, 13).parent(page.root()).bounds(0, 310, 50, 10), "url").action(2, "http://example.org/", "_blank"));
    page.add(PageTest.text(new Model(3, 14).parent(page.root()).bounds(0, 320, 50, 10), "mail").action(3, "shop@example.org", "", "", "Hi", "Hey"));
    // The text holds two inline links; link() finds them by their index among the rich text's
    // items.
    page.add(PageTest.text(new Model(3, 15).parent(page.root()).bounds(0, 330, 200, 20), "[LINK PAGE=Second]go[/LINK] [LINK URL=http://a/ TARGET=t]a[/LINK]"));
    Publisher.Page second = publisher.page(1, "Second", 400, 400);
    // On the second page, event slot 2 of 3:1 runs builtin 59 with the name of the first page, and
    // 3:2 runs builtin 60 with the number 1.
    second.add(PageTest.text(new Model(3, 1).parent(second.root()).bounds(0, 0, 50, 10), "first").event(2, builtin(59, constant("First"))));
    second.add(PageTest.text(new Model(3, 2).parent(second.root()).bounds(0, 20, 50, 10), "destroy").event(2, builtin(60, constant(1L))));
    // Page 1 gets page script 7, which the test sees as open_1_7.htm when the page opens and
    // close_1_7.htm when it is left.
    publisher.pageScript(1, 7, false);
    return publisher;
  }

  /** Types the text into the field, on the event thread as a user does. */
  static void type(ComponentModel field, String text) throws Exception {
    // invokeAndWait returns only after the text is set, so the model already holds the typed text
    // when the next line runs.
    javax.swing.SwingUtilities.invokeAndWait(() -> ((TextFieldBase)field.component).textField.setText(text));
  }

  private void waitForPage(int id) throws InterruptedException {
    // Polls up to 100 times at 20 ms, about two seconds, until a form is current, not busy, and
    // its root ID number is the wanted page id.
    for (int i = 0; i < 100 && (this.site.applet.currentForm == null || this.site.applet.currentForm.busy
        || this.site.applet.currentForm.model.getId(ID).nr != id); i++) {
      Thread.sleep(20);
    }
    assertEquals(id, this.site.applet.currentForm.model.getId(ID).nr);
  }

  private Point link(ComponentModel cell, int index) {
    // x + 1 and half the height put the press just inside the item's box; here index 0 is the page
    // link and index 3 the URL link.
    Rectangle box = cell.getRichText(richText).items[index].getBounds();
    return new Point(box.x + 1, box.y + box.height / 2);
  }

  @Test
  public void clickActionsAndLinksReachTheBrowserAndThePages() throws Exception {
    this.site = new TestSite(site(), null);
    this.site.start();
    // Relative targets come back prefixed by this code base, so the expected strings are built
    // from it.
    String base = this.site.codeBase.toString();
    type(this.site.model(8, 3), "Grace");
    type(this.site.model(8, 7), "Bob");
    // Selecting item 1 and unchecking 13:4 makes the submitted values differ from the models'
    // defaults, which the later reset has to restore.
    this.site.model(11, 5).getList(ITEMS).select(1);
    this.site.model(13, 4).setValue(CHECKED, false);

    press(3, 10);
    // The query lists the form's fields in the order they were added, skips 8:6, and names the
    // radio group once with its checked button's text.
    assertTrue(this.site.documents.contains(base + "order.php?name=Grace&agree=false&colour=blue&nick=Bob&plan=pro result"));
    // Reset puts back the fields directly inside the button's container.
    press(3, 11);
    assertEquals("Ada", ((TextFieldBase)this.site.model(8, 7).component).textField.getText());
    assertEquals("", this.site.model(11, 5).getList(ITEMS).getSelectedValue());
    assertTrue(this.site.model(13, 4).getBoolean(CHECKED));
    // 8:3 keeps the typed text because it sits inside 1:2, not directly inside the reset button's
    // container 1:1.
    assertEquals("Grace", this.site.model(8, 3).getString(TEXT));
    press(3, 13);
    // The documents list serves as the failure message, so a miss shows what was actually opened.
    assertTrue(this.site.documents.toString(), this.site.documents.contains("http://example.org/ _blank"));
    press(3, 14);
    // Subject and body come from the last two arguments; the two empty arguments before them leave
    // no trace in the link.
    assertTrue(this.site.documents.contains("mailto:shop@example.org?subject=Hi&body=Hey"));
    ComponentModel links = this.site.model(3, 15);
    Point url = link(links, 3);
    press(links.component, url.x, url.y);
    assertTrue(this.site.documents.contains("http://a/ t"));

    Point page = link(links, 0);
    press(links.component, page.x, page.y);
    waitForPage(1);
    // Opening page 1 also shows a size script for that page in the frame "his".
    assertTrue(this.site.shown(base + "scripts/1_size.html his"));
    assertTrue(this.site.shown(base + "scripts/open_1_7.htm 1_7"));
    // Builtin 59 with the text "First" brings back page 0, and leaving page 1 shows its close
    // script.
    press(3, 1);
    waitForPage(0);
    assertTrue(this.site.shown(base + "scripts/close_1_7.htm 1_7"));
    press(3, 12);
    waitForPage(1);
    press(3, 2);
    // After builtin 60 the current form becomes null; the loop allows about two seconds for that.
    for (int i = 0; i < 100 && this.site.applet.currentForm != null; i++) {
      Thread.sleep(20);
    }
    assertNull(this.site.applet.currentForm);
  }

  @Test
  public void buildQueryTakesTheFieldsOfTheChainAndEscapesThem() throws Exception {
    // A radio group is sent once, with the text of its checked button.
    this.site = new TestSite(site(), null);
    this.site.start();
    // The space, question mark, percent sign and quote must come back as %20, %3F, %25 and %22.
    type(this.site.model(8, 3), "a b?50%\"");
    PageLoader loader = AppState.pageLoader;
    ComponentModel send = this.site.model(3, 10);
    // Passing the send button's parent ID, 1:1, collects the fields of that container and of the
    // containers nested in it.
    String query = loader.buildQuery(send.getId(PARENT_ID), send);
    // colour is empty because this test selects no list item, and agree and nick keep their model
    // values.
    assertEquals("?name=a%20b%3F50%25%22&agree=true&colour=&nick=Ada&plan=pro", query);
    assertFalse(query.contains("outside"));
    // An ID that names no container on the page yields an empty query, without even a question
    // mark.
    assertEquals("", loader.buildQuery(new ID((byte)1, 99, (short)-1, -1), send));
    // isInChain reaches 8:3 from 1:1 through the nested 1:2; 13:4 sits in 1:1 only, so it is not
    // in 1:2's chain.
    assertTrue(loader.isInChain(this.site.model(1, 1).getId(ID), this.site.model(8, 3)));
    assertFalse(loader.isInChain(this.site.model(1, 2).getId(ID), this.site.model(13, 4)));
    // Newline and the listed signs become percent codes, while the apostrophe gets a backslash in
    // front instead.
    assertEquals("%0A%21%23%26%2A%2F\\'", loader.escape("\n!#&*/'"));
  }
}
