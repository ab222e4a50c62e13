package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * The root panel of a shown page, with the list of its components. While it is open it stands
 * in AppState.openForms, where models are looked up by id. host is the frame or dialog that
 * shows it, or null in the applet.
 */
public class Form extends BaseComponent {
  public ComponentList components;
  public boolean busy = true;
  public WindowHost host;
  public ComboBoxView popup;

  public Form(ComponentModel model, ComponentList components) {
    super(model);
    this.components = components;
    AppState.openForms.addElement(this);
  }

  protected void paintSelf(Graphics g) {
    Dimension size = getSize();
    paintGradientFill(g, 0, 0, size.width, size.height);
    paintBackgroundImage(g, 0, 0, size.width, size.height);
    paintBevelBorder(g, size.width, size.height);
  }

  /**
   * Releases every component of the page, this one last.
   */
  public void release() {
    ComponentList list = this.components;
    if (list != null) {
      AppState.openForms.removeElement(this);
      this.components = null;
      list.clear(null);
    }
    if (this.model != null) {
      super.release();
    }
  }
}
