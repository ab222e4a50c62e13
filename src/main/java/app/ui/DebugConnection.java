package app.ui;

import java.io.PrintWriter;
import java.net.Socket;

/**
 * The line to a debugger that listens on a port of this machine (debug_mode=1, debug_port). When
 * no debugger answers, trace lines go to standard output instead.
 */
public class DebugConnection {
  private PrintWriter writer;

  public DebugConnection(String port) {
    try {
      this.writer = new PrintWriter(new Socket("127.0.0.1", Integer.parseInt(port.trim())).getOutputStream(), true);
    }
    catch (Exception e) {
      System.out.println("Debugger not reachable on port " + port + ": " + e);
    }
  }

  public void trace(String message) {
    if (this.writer != null) {
      this.writer.println(message);
    }
    else {
      System.out.println(message);
    }
  }
}
