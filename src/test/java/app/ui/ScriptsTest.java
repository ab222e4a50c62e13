/*
 * Builds a site whose project start function, page script, component scripts and click events set
 * label texts, then presses labels and waits for the texts to change. Output from builtin 35 and
 * script errors goes to System.out, which the first test swaps for a buffer and stop restores. The
 * second test starts the site in debug mode against a local listener and reads the first traced
 * line from it.
 */
package app.ui;

import static org.junit.Assert.*;
import static standin.Publisher.Code.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;

import standin.Publisher;
import standin.Publisher.Function;
import standin.Publisher.Model;

/** Scripts of a site run from its start and its events; trace goes to a debugger. */
public class ScriptsTest implements PropertyKeys {
  private TestSite site;
  /**
   * Kept so stop can restore standard output after a test replaces it.
   */
  private final PrintStream out = System.out;

  @After
  public void stop() {
    System.setOut(this.out);
    this.site.stop();
  }

  private static Model label(int nr, String text) {
    // Labels stack by number, 20 pixels apart.
    return PageTest.text(new Model(3, nr).bounds(0, nr * 20, 100, 20), text);
  }

  /**
   * Event scripts run asynchronously, so this polls the label's text for up to about two seconds
   * before asserting.
   */
  private void waitFor(int nr, String text) throws InterruptedException {
    ComponentModel model = this.site.model(3, nr);
    for (int i = 0; i < 100 && !model.getString(TEXT).equals(text); i++) {
      Thread.sleep(20);
    }
    assertEquals(text, model.getString(TEXT));
  }

  @Test
  public void startScriptEventsFunctionsAndErrors() throws Exception {
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // With autoflush on, printed lines reach the buffer without an explicit flush.
    System.setOut(new PrintStream(printed, true));
    Publisher publisher = new Publisher();
    publisher.project.variable(1, DataType.ofString());
    // Slot 0 holds the start function. It sets project variable 1 and passes it to builtin 35,
    // whose output the first assertion finds.
    publisher.project.slots[0] = new Function(0, "start", block(assign(1, constant("from start")), builtin(35, variable(1))));
    Publisher.Page page = publisher.page(0, "Scripts", 300, 300);
    Publisher.Script pageScript = new Publisher.Script(page.root().id());
    pageScript.functions.add(new Function(1, "pageFn", setProperty(label(4, "").id(), TEXT, constant("page function"))));
    page.root().set(SCRIPT, pageScript);
    page.add(new Model(8, 1).parent(page.root()).bounds(0, 0, 100, 20).set(TEXT, "Ada").set(MAX_LENGTH, 10));
    // A null target sets the clicked label's own text. Function 5 joins "Hello, " with its
    // parameter, variable 9, which comes from the Ada text of model 8,1.
    Model greet = page.add(label(2, "greet").parent(page.root()).event(2, setProperty(null, TEXT, call(5, property(new Model(8, 1).id(), TEXT)))));
    ((Publisher.Script)greet.values.get(SCRIPT)).functions.add(new Function(5, "greet", ret(operator(0, constant("Hello, "), variable(9))), 9));
    page.add(label(3, "run page function").parent(page.root()).event(2, builtin(101, constant("pageFn"), builtin(48))));
    page.add(label(4, "").parent(page.root()));
    // Calls compFn on the component named target, passing it builtin 69 applied to "hi" and ",";
    // compFn sets its own text from parameter variable 3, which ends up as "hi".
    page.add(label(5, "run component function").parent(page.root()).event(2, builtin(102, constant("target"), constant("compFn"), builtin(69, constant("hi"), constant(",")))));
    Model target = page.add(label(6, "").parent(page.root()).set(NAME, "target"));
    Publisher.Script targetScript = new Publisher.Script(target.id());
    targetScript.functions.add(new Function(1, "compFn", setProperty(null, TEXT, variable(3)), 3));
    target.set(SCRIPT, targetScript);
    // Builtin 0 on these arguments raises script error 13, so the following setProperty never runs
    // and the label keeps "error".
    page.add(label(7, "error").parent(page.root()).event(2, block(builtin(0, constant("abc"), constant(10L)), setProperty(null, TEXT, constant("not reached")))));
    page.add(label(8, "year").parent(page.root()).event(2, setProperty(null, TEXT, method(builtin(30), 7, constant("yyyy")))));
    this.site = new TestSite(publisher, null);
    this.site.start();

    // No wait is needed here, because the start function has already printed by the time start
    // returns.
    assertTrue(printed.toString().contains("from start"));
    ActionsTest.press(this.site.model(3, 2).component, 1, 1);
    waitFor(2, "Hello, Ada");
    ActionsTest.press(this.site.model(3, 3).component, 1, 1);
    waitFor(4, "page function");
    ActionsTest.press(this.site.model(3, 5).component, 1, 1);
    waitFor(6, "hi");
    ActionsTest.press(this.site.model(3, 7).component, 1, 1);
    for (int i = 0; i < 100 && !printed.toString().contains("Script error 13"); i++) {
      Thread.sleep(20);
    }
    assertTrue(printed.toString().contains("Script error 13"));
    assertEquals("error", this.site.model(3, 7).getString(TEXT));
    ActionsTest.press(this.site.model(3, 8).component, 1, 1);
    waitFor(8, String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
  }

  @Test
  public void traceLinesReachTheDebugger() throws Exception {
    // Port 0 lets the system choose; the site learns the port through its debug_port parameter.
    try (ServerSocket debugger = new ServerSocket(0)) {
      Publisher publisher = new Publisher();
      publisher.page(0, "Empty", 100, 100);
      publisher.project.slots[0] = new Function(0, "start", builtin(35, constant("to the debugger")));
      this.site = new TestSite(publisher, null);
      this.site.start("debug_mode=1", "debug_port=" + debugger.getLocalPort());
      try (Socket line = debugger.accept()) {
        assertEquals("to the debugger", new BufferedReader(new InputStreamReader(line.getInputStream())).readLine());
      }
    }
    // debugMode is static and outlives the site, so it is reset for the other tests.
    AppState.debugMode = false;
  }
}
