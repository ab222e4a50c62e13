/*
 * Stand-in for the browser that loads the applet: the Java plug-in and applet viewers are gone
 * from this JDK, so this plain host does the browser's part and no more: a window, the applet's
 * stub (code base, document base, parameters) and its context, whose showDocument prints the URL
 * and target on standard output, as there is no browser, and whose getImage loads the image.
 */
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Host implements AppletStub, AppletContext {
  private final Applet applet;
  private final URL codeBase;
  private final Map<String, String> parameters;
  private final Map<String, InputStream> streams = new HashMap<>();
  public final Frame window;

  public Host(Applet applet, URL codeBase, Map<String, String> parameters) {
    this.applet = applet;
    this.codeBase = codeBase;
    this.parameters = parameters;
    this.window = new Frame(codeBase.toString());
    this.window.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        Host.this.applet.stop();
        Host.this.applet.destroy();
        Host.this.window.dispose();
      }
    });
  }

  /** Shows the window with the applet in it, then calls init and start. */
  public void start(int width, int height) {
    this.applet.setStub(this);
    this.window.add(this.applet);
    this.window.setSize(width, height);
    this.window.setVisible(true);
    this.applet.init();
    this.applet.start();
    this.window.validate();
  }

  public boolean isActive() {
    return true;
  }

  public URL getDocumentBase() {
    return this.codeBase;
  }

  public URL getCodeBase() {
    return this.codeBase;
  }

  public String getParameter(String name) {
    return this.parameters.get(name);
  }

  public AppletContext getAppletContext() {
    return this;
  }

  public void appletResize(int width, int height) {
    this.window.setSize(width, height);
  }

  public AudioClip getAudioClip(URL url) {
    return Applet.newAudioClip(url);
  }

  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().createImage(url);
  }

  public Applet getApplet(String name) {
    return null;
  }

  public Enumeration<Applet> getApplets() {
    return Collections.enumeration(Collections.singletonList(this.applet));
  }

  public void showDocument(URL url) {
    System.out.println("showDocument " + url);
  }

  public void showDocument(URL url, String target) {
    System.out.println("showDocument " + url + " " + target);
  }

  public void showStatus(String status) {
    System.out.println("status " + status);
  }

  public void setStream(String key, InputStream stream) {
    this.streams.put(key, stream);
  }

  public InputStream getStream(String key) {
    return this.streams.get(key);
  }

  public Iterator<String> getStreamKeys() {
    return this.streams.keySet().iterator();
  }
}
