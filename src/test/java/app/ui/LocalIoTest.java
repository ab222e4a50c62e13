/*
 * Runs small scripts and direct builtin calls against a local echo server, the site's served files
 * and temporary files picked through an approval helper. The checks are that values written
 * through a handle come back in the same form and order, and how handle numbers are handed out.
 * Each test gets a fresh echo server from startEcho, and stop closes it along with any site. run
 * wraps statements into one function of a new script that declares variable 1, and has
 * InterpreterTest execute it.
 */
package app.ui;

import static org.junit.Assert.*;
import static standin.Publisher.Code.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.Publisher;
import standin.Publisher.Function;
import xdev.CXException;
import xdev.FunctionID;
import xdev.ID;

/** Sockets, URLs and chosen files from scripts, and the rules of their handles. */
public class LocalIoTest {
  /**
   * Echo listener on a port chosen by the system; both tests read that port back through
   * getLocalPort.
   */
  private ServerSocket echo;
  private TestSite site;

  /** Sends back every byte it gets, for each connection. */
  @Before
  public void startEcho() throws Exception {
    this.echo = new ServerSocket(0);
    // The accept loop ends only when accept throws, which happens once stop closes the socket.
    // Each connection gets its own thread, so several handles can be open at once.
    Thread server = new Thread(() -> {
      try {
        while (true) {
          Socket socket = this.echo.accept();
          new Thread(() -> {
            try (InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
              // Copies byte by byte until read returns -1 at end of stream, so whatever the client
              // writes comes back unchanged and in order.
              for (int b = in.read(); b >= 0; b = in.read()) out.write(b);
            } catch (Exception e) {
            }
          }).start();
        }
      } catch (Exception e) {
      }
    });
    // As a daemon, the accept thread cannot keep the JVM alive after the tests finish.
    server.setDaemon(true);
    server.start();
  }

  @After
  public void stop() throws Exception {
    this.echo.close();
    // Only the first test sets site, so it may still be null here.
    if (this.site != null) this.site.stop();
  }

  private Object run(Publisher.Code... statements) throws Exception {
    Publisher.Script script = new Publisher.Script(new ID((byte)19, 1, (short)-1, -1));
    script.variable(1, new DataType((byte)0, (byte)0));
    script.functions.add(new Function(1, "io", block(statements)));
    // The script is first passed through InterpreterTest.read, and the value its io function
    // returns becomes the result of run.
    return InterpreterTest.run(InterpreterTest.read(script), "io");
  }

  @Test
  public void scriptsUseSocketsUrlsAndChosenFiles() throws Exception {
    Publisher publisher = new Publisher();
    publisher.page(0, "Page", 100, 100).sizeText = "served";
    // A running site serves the size page for page 0, which the second script reads back by
    // relative path.
    this.site = new TestSite(publisher, null);
    this.site.start();
    // Writes four values and a line to the handle in variable 1, then reads them back in the same
    // order. The nested operator 0 calls join the reads with '|', so the expected string fixes
    // both the order and the conversions.
    assertEquals("42|hi|1.5|true|line", run(
        assign(1, builtin(78, constant("127.0.0.1"), constant((long)this.echo.getLocalPort()))),
        builtin(89, variable(1), constant(42L)), builtin(93, variable(1), constant("hi")), builtin(91, variable(1), constant(1.5)),
        builtin(94, variable(1), constant(true)), builtin(68, variable(1), constant("line")),
        ret(operator(0, operator(0, operator(0, operator(0, operator(0, operator(0, operator(0, operator(0,
            builtin(81, variable(1)), constant("|")), builtin(85, variable(1))), constant("|")), builtin(83, variable(1))), constant("|")),
            builtin(86, variable(1))), constant("|")), builtin(67, variable(1))))));
    // The body of the served page carries the sizeText set on page 0.
    assertEquals("<html><body>served</body></html>", run(ret(builtin(67, builtin(95, constant("scripts/0_size.html"))))));

    File file = File.createTempFile("chosen", ".dat");
    // The approver answers the next file choice with this temporary file. It is joined after each
    // script, so the choice is settled before the next one starts.
    Thread approver = VirtualTableTest.approve(file);
    // Writes a double, a long and a line to the chosen file, then passes the handle to builtin 66
    // before the file is opened again.
    run(assign(1, builtin(98)), builtin(92, variable(1), constant(2.5)), builtin(87, variable(1), constant(7L)),
        builtin(68, variable(1), constant("end")), builtin(66, variable(1)));
    approver.join();
    approver = VirtualTableTest.approve(file);
    // A second choice of the same file reads the values back in write order, joined with '/'.
    assertEquals("2.5/7/end", run(assign(1, builtin(97)),
        ret(operator(0, operator(0, operator(0, operator(0, builtin(84, variable(1)), constant("/")), builtin(79, variable(1))), constant("/")),
            builtin(67, variable(1))))));
    approver.join();
  }

  /**
   * Calls a builtin directly with no script context and returns its result as a long; for the
   * opening calls this is the handle number.
   */
  private static long open(BuiltinFunctions io, int nr, Object... args) throws CXException {
    return io.execute(new FunctionID(true, nr), BuiltinsTest.values(args), null).asLong();
  }

  @Test
  public void handlesTakeTheLowestFreeIdAndRefuseTheOtherWay() throws Exception {
    TestSite.initialize();
    BuiltinFunctions io = new BuiltinFunctions();
    // The first two connections take ids 0 and 1.
    assertEquals(0, open(io, 78, "127.0.0.1", (long)this.echo.getLocalPort()));
    assertEquals(1, open(io, 78, "127.0.0.1", (long)this.echo.getLocalPort()));
    // Builtin 66 on handle 0 frees that id, so the file opened next takes 0 again rather than 2.
    io.execute(new FunctionID(true, 66), BuiltinsTest.values(0L), null);
    File file = File.createTempFile("chosen", ".txt");
    Thread approver = VirtualTableTest.approve(file);
    assertEquals(0, open(io, 98));
    approver.join();
    // This handle was opened with builtin 98, the call used for writing in the first test; here
    // the reading calls 67 and 81 on it are refused with error 28.
    assertEquals(28, BuiltinsTest.errorOf(() -> io.execute(new FunctionID(true, 67), BuiltinsTest.values(0L), null)));
    assertEquals(28, BuiltinsTest.errorOf(() -> io.execute(new FunctionID(true, 81), BuiltinsTest.values(0L), null)));
    io.execute(new FunctionID(true, 66), BuiltinsTest.values(0L), null);
    approver = VirtualTableTest.approve(file);
    assertEquals(0, open(io, 97));
    approver.join();
    // Reopened through builtin 97, the same id 0 refuses the writing calls 68 and 89.
    assertEquals(28, BuiltinsTest.errorOf(() -> io.execute(new FunctionID(true, 68), BuiltinsTest.values(0L, "x"), null)));
    assertEquals(28, BuiltinsTest.errorOf(() -> io.execute(new FunctionID(true, 89), BuiltinsTest.values(0L, 1L), null)));
    // An id that was never handed out yields 0 from errorOf for builtin 67.
    assertEquals(0, BuiltinsTest.errorOf(() -> io.execute(new FunctionID(true, 67), BuiltinsTest.values(5L), null)));
    // Opening a connection to port 1 on the local host, where no server is started, fails with the
    // same code 28.
    assertEquals(28, BuiltinsTest.errorOf(() -> open(io, 78, "127.0.0.1", 1L)));
  }
}
