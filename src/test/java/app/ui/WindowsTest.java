/*
 * Opens a page in a frame by a click action and from it a modal dialog, and checks how each is
 * registered in AppState.openDialogs under its key and in AppState.openForms, how resizing reaches
 * the page's model, and how closing undoes all of it. Windows open asynchronously, so the test
 * polls these collections with short sleeps; stop hides whatever is still registered before
 * stopping the site.
 */
package app.ui;

import static org.junit.Assert.*;
import static standin.Publisher.Code.*;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

import standin.Publisher;
import standin.Publisher.Model;
import xdev.ID;

/** Pages in frames and dialogs, registered while open, resized and closed. */
public class WindowsTest implements PropertyKeys {
  private TestSite site;

  @After
  public void stop() {
    // A copy of the values is iterated because hiding a window removes it from openDialogs, as the
    // end of the test checks for the frame.
    for (Object window : AppState.openDialogs.values().toArray()) {
      ((WindowHost)window).setVisible(false);
    }
    this.site.stop();
  }

  /**
   * Waits up to 150 times 20 ms for the key, then up to the same limit for the open form of that
   * page number to stop being busy; fail ends the test if no such form is open, and the return
   * null after it only satisfies the compiler.
   */
  private ComponentModel waitForWindow(String key, int page) throws InterruptedException {
    for (int i = 0; i < 150 && !AppState.openDialogs.containsKey(key); i++) {
      Thread.sleep(20);
    }
    assertTrue(AppState.openDialogs.containsKey(key));
    for (Object form : AppState.openForms.toArray()) {
      if (((Form)form).model.getId(ID).nr == page) {
        for (int i = 0; i < 150 && ((Form)form).busy; i++) {
          Thread.sleep(20);
        }
        return ((Form)form).model;
      }
    }
    fail("no form of page " + page);
    return null;
  }

  @Test
  public void framesAndDialogsOpenRegisterResizeAndClose() throws Exception {
    Publisher publisher = new Publisher();
    Publisher.Page first = publisher.page(0, "First", 200, 100);
    // The text on page 0 opens page 1 in a frame (window 1) under key details, not modal.
    first.add(PageTest.text(new Model(3, 1).parent(first.root()).bounds(0, 0, 50, 20), "frame").window(1, 1, "details", 0, false, ""));
    Publisher.Page details = publisher.page(1, "Details", 300, 150);
    details.root().set(TITLE, "Details page");
    // Page 1's first text opens page 2 in a modal dialog (window 2) under key confirm, owned by
    // the window of key details.
    details.add(PageTest.text(new Model(3, 1).parent(details.root()).bounds(0, 0, 50, 20), "dialog").window(2, 2, "confirm", 0, true, "details"));
    details.add(PageTest.text(new Model(3, 2).parent(details.root()).bounds(0, 30, 50, 20), "front").event(2, builtin(73, constant("details"))));
    // The Confirm page is 5000 wide, and the dialog's width is checked below not to exceed the
    // screen's.
    Publisher.Page confirm = publisher.page(2, "Confirm", 5000, 80);
    confirm.add(PageTest.text(new Model(3, 1).parent(confirm.root()).bounds(0, 0, 50, 20), "close").event(2, builtin(72, constant("confirm"))));
    this.site = new TestSite(publisher, null);
    this.site.start();

    ActionsTest.press(this.site.model(3, 1).component, 2, 2);
    ComponentModel page = waitForWindow("details", 1);
    JFrame frame = (JFrame)AppState.openDialogs.get("details");
    assertTrue(frame.isVisible());
    assertEquals("Details page", frame.getTitle());
    assertSame(frame, ((Form)page.component).host);
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

    // The loop waits until the resize reaches the page component's width; the model's WIDTH and
    // HEIGHT are checked after it.
    frame.getContentPane().setSize(320, 170);
    for (int i = 0; i < 100 && page.component.getWidth() != 320; i++) {
      Thread.sleep(20);
    }
    assertEquals(320, page.getInt(WIDTH));
    assertEquals(170, page.getInt(HEIGHT));
    assertEquals(320, page.component.getWidth());

    // The dialog's own button closes it, over several tries, while its press is handed on.
    for (int round = 0; round < 5; round++) {
      // ID (3, 1, -1, -1) is the id Model(3, 1) gets, with template -1 and dbcNr -1.
      ActionsTest.press(((Form)page.component).components.findById(new ID((byte)3, 1, (short)-1, -1)).component, 2, 2);
      ComponentModel dialogPage = waitForWindow("confirm", 2);
      JDialog dialog = (JDialog)AppState.openDialogs.get("confirm");
      assertTrue(dialog.isVisible());
      // While the modal dialog is open its owner frame is disabled; closing the dialog enables it
      // again.
      assertFalse(frame.isEnabled());
      assertTrue(dialog.getWidth() <= screen.width);
      BaseComponent close = ((Form)dialogPage.component).components.findById(new ID((byte)3, 1, (short)-1, -1)).component;
      ActionsTest.press(close, 2, 2);
      for (int i = 0; i < 100 && AppState.openDialogs.containsKey("confirm"); i++) {
        Thread.sleep(20);
      }
      assertFalse(AppState.openDialogs.containsKey("confirm"));
      assertFalse(dialog.isVisible());
      assertTrue(frame.isEnabled());
      assertFalse(AppState.openForms.contains(dialogPage.component));
    }

    frame.setVisible(false);
    assertFalse(AppState.openDialogs.containsKey("details"));
    // Hiding the frame unregisters it, disposes it, and detaches the page's component from its
    // model.
    assertFalse(frame.isDisplayable());
    assertNull(page.component.model);
  }
}
