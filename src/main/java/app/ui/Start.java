package app.ui;

import java.applet.Applet;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * The applet that its host starts: init reads the parameters, start loads the site and opens its
 * first page. The page that is shown is currentForm; pageId is its id, -1 before the first.
 */
public class Start extends Applet {
  public short pageId = -1;
  public Form currentForm;

  public void init() {
    setLayout(null);
    setBackground(Color.white);
    AppState.initialize(this);
  }

  /**
   * A site that cannot be read is reported here, and the applet stays up.
   */
  public void start() {
    try {
      AppState.openSizeReport();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void clearPage() {
    Form form = this.currentForm;
    if (form != null) {
      this.currentForm = null;
      remove(form);
      form.release();
      repaint();
    }
  }

  public void showForm(Form form) {
    this.currentForm = form;
    add(form);
    validate();
    repaint();
  }

  /**
   * Gives the whole screen to the window the applet is shown in.
   */
  public void enterFullscreen() {
    Window window = SwingUtilities.getWindowAncestor(this);
    if (window != null) {
      GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().setFullScreenWindow(window);
    }
  }
}
