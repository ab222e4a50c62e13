/*
 * Runs the applet against a real site for tests. The constructor writes a Publisher site, when one
 * is given, into a new temporary folder and starts a Server on it. The code base points at the
 * port that server reports. start resets AppState, merges the parameters, puts a new Start applet
 * into a visible Frame and calls init and start, with this object as both AppletStub and
 * AppletContext. Every showDocument call is recorded in documents, which shown polls, and model
 * looks up components on the shown form; stop closes the page, the window and the server after a
 * test.
 */
package app.ui;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import standin.Publisher;
import standin.Server;

/**
 * A site written by the publisher, served by the server stand-in and shown by a Start applet
 * through this stub, which records every document the applet asks its browser to show.
 */
class TestSite implements AppletStub, AppletContext {
  /**
   * Synchronized because showDocument may add from applet threads while shown iterates; shown
   * holds the list's lock while iterating, as Collections.synchronizedList requires for iteration.
   */
  final List<String> documents = Collections.synchronizedList(new ArrayList<String>());
  /**
   * Kept across start calls on the same site, so a name passed to an earlier start keeps its value
   * unless it is passed again.
   */
  final Map<String, String> parameters = new HashMap<>();
  final File folder;
  final Server server;
  final URL codeBase;
  Start applet;
  java.awt.Frame window;

  TestSite(Publisher site, String schema) throws Exception {
    this.folder = Files.createTempDirectory("site").toFile();
    if (site != null) {
      site.write(this.folder);
    }
    // The server keeps its own files in a "server" folder inside the site folder.
    this.server = new Server(this.folder, new File(this.folder, "server"), 0, schema);
    this.codeBase = new URL("http://127.0.0.1:" + this.server.getPort() + "/");
  }

  /** Starts a new applet on the site with the given name=value parameters. */
  Start start(String... parameters) {
    AppState.reset();
    AppState.project = null;
    for (String parameter : parameters) {
      // Splits at the first '=', so "title=a=b" gives key "title" and value "a=b"; a parameter
      // with no '=' makes indexOf give -1 and substring throw.
      this.parameters.put(parameter.substring(0, parameter.indexOf('=')), parameter.substring(parameter.indexOf('=') + 1));
    }
    // putIfAbsent keeps a com_interface or server_time the caller passed; server_time is in
    // seconds, e.g. 1234567 ms gives "1234".
    this.parameters.putIfAbsent("com_interface", this.codeBase.toString());
    this.parameters.putIfAbsent("server_time", String.valueOf(System.currentTimeMillis() / 1000));
    this.applet = new Start();
    // The stub is set before init so getParameter and getCodeBase answer during init.
    this.applet.setStub(this);
    this.window = new java.awt.Frame();
    this.window.add(this.applet);
    this.window.setSize(800, 600);
    this.window.setVisible(true);
    this.applet.init();
    this.applet.start();
    return this.applet;
  }

  void stop() {
    if (this.applet != null) {
      PageLoader.onEventThread(() -> this.applet.clearPage());
      this.window.dispose();
    }
    // The server is stopped even when start was never called.
    this.server.stop();
  }

  /** The model on the shown page with this kind and number. */
  ComponentModel model(int kind, int nr) {
    // Searches only the current form's models and returns the first whose ID has this type and
    // number, or null; the tests use .component on the result at once.
    ComponentModel[] models = this.applet.currentForm.components.getModels();
    for (int i = 0; i < models.length; i++) {
      if (models[i].getId(PropertyKeys.ID).type == kind && models[i].getId(PropertyKeys.ID).nr == nr) {
        return models[i];
      }
    }
    return null;
  }

  /** Initializes AppState for an applet on no site, for tests of single parts. */
  static Start initialize() throws Exception {
    final java.util.Map<String, String> none = new java.util.HashMap<>();
    none.put("server_time", String.valueOf(System.currentTimeMillis() / 1000));
    Start applet = new Start();
    // Only server_time is a parameter here and getAppletContext gives null, so this applet has no
    // context to show documents through.
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return getCodeBase(); }
      public URL getCodeBase() {
        try { return new URL("http://127.0.0.1:9/"); } catch (Exception e) { throw new RuntimeException(e); }
      }
      public String getParameter(String name) { return none.get(name); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { }
    });
    new java.awt.Frame().add(applet);
    AppState.reset();
    AppState.project = null;
    // AppState is reset and its project cleared before initialize, in the same order as in start.
    AppState.initialize(applet);
    return applet;
  }

  /** The model as the runtime reads it from a page written by the publisher. */
  static ComponentModel read(Publisher.Model model) throws Exception {
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    // writeModels writes the count as an int before the model, so readInt skips it and
    // ComponentModel reads the single model.
    Publisher.writeModels(new java.io.DataOutputStream(bytes), java.util.Arrays.asList(model));
    java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()));
    in.readInt();
    return new ComponentModel(in);
  }

  /** Paints the component into a new image of its size. */
  static java.awt.image.BufferedImage paint(BaseComponent component) {
    // The image takes the component's current size; a width or height of 0 makes the BufferedImage
    // constructor throw IllegalArgumentException.
    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(component.getWidth(), component.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = image.getGraphics();
    component.paint(g);
    g.dispose();
    return image;
  }

  /** Waits until a document whose text contains part was shown. */
  boolean shown(String part) throws InterruptedException {
    // Polls at most 100 times with 50 ms sleeps, about 5 s, then gives false; matching is by
    // substring, and a document shown with a target is recorded as "url target", so part can match
    // the target too.
    for (int i = 0; i < 100; i++) {
      synchronized (this.documents) {
        for (String document : this.documents) {
          if (document.contains(part)) return true;
        }
      }
      Thread.sleep(50);
    }
    return false;
  }

  public boolean isActive() { return true; }
  public URL getDocumentBase() { return this.codeBase; }
  public URL getCodeBase() { return this.codeBase; }
  public String getParameter(String name) { return this.parameters.get(name); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) { }
  /**
   * getAudioClip and getApplet give null, getApplets and getStreamKeys are empty, and setStream
   * drops its stream.
   */
  public AudioClip getAudioClip(URL url) { return null; }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return Collections.enumeration(new ArrayList<Applet>()); }
  public void showDocument(URL url) { this.documents.add(url.toString()); }
  public void showDocument(URL url, String target) { this.documents.add(url + " " + target); }
  public void showStatus(String status) { }
  public void setStream(String key, InputStream stream) { }
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return new ArrayList<String>().iterator(); }
}
