/*
 * Starts the stand-ins the way a user meets the program: the server stand-in on a site folder and
 * the host with the applet on it. Arguments are name=value pairs: site (a folder; without it the
 * sample site is written to target/sample-site and used), schema (an SQL file that the server runs
 * on its new database), port (0, the default, takes a free one), width and height of the window;
 * every other pair is an applet parameter. com_interface defaults to the server's address and
 * server_time to the clock of this machine.
 */
package standin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import app.ui.Start;

public class Launcher {
  public static void main(String[] args) throws Exception {
    Map<String, String> options = new LinkedHashMap<>();
    for (String arg : args) {
      int split = arg.indexOf('=');
      options.put(split < 0 ? arg : arg.substring(0, split), split < 0 ? "" : arg.substring(split + 1));
    }
    File site;
    String schema = null;
    if (options.containsKey("site")) {
      site = new File(options.remove("site"));
    } else {
      site = new File("target/sample-site");
      SampleSite.publisher().write(site);
      schema = SampleSite.SCHEMA;
    }
    if (options.containsKey("schema")) {
      schema = new String(Files.readAllBytes(Paths.get(options.remove("schema"))), StandardCharsets.UTF_8);
    }
    int port = Integer.parseInt(options.getOrDefault("port", "0"));
    options.remove("port");
    int width = Integer.parseInt(options.getOrDefault("width", "800"));
    int height = Integer.parseInt(options.getOrDefault("height", "600"));
    options.remove("width");
    options.remove("height");
    Server server = new Server(site, new File(site.getParentFile(), site.getName() + "-server"), port, schema);
    URL codeBase = new URL("http://127.0.0.1:" + server.getPort() + "/");
    System.out.println("Serving " + site + " at " + codeBase);
    options.putIfAbsent("com_interface", codeBase.toString());
    options.putIfAbsent("server_time", String.valueOf(System.currentTimeMillis() / 1000));
    Host host = new Host(new Start(), codeBase, options);
    host.window.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        server.stop();
        System.exit(0);
      }
    });
    host.start(width, height);
  }
}
