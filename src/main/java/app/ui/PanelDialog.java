/*
 * A non-modal dialog that hosts one Form page, either at a fixed size or inside a scroll pane.
 * showPage attaches the form, makes this dialog its host and sizes the content pane.
 * setVisible(true) registers the dialog in AppState.openDialogs under its key and can disable the
 * owner frame. The first setVisible(false) releases the form, re-enables the owner, unregisters
 * and disposes. In fixed layout mode, resizing the content pane writes the new size back into the
 * form's model.
 */
package app.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class PanelDialog extends JDialog implements WindowHost, PropertyKeys, ComponentListener {
  private Frame owner;
  private Form panel;
  private String key;
  private boolean disablesOwner;
  private byte layoutMode;
  private JPanel contentPanel;

  /**
   * Guards the teardown in setVisible(false) so it runs at most once, even if hiding is requested
   * again later.
   */
  private boolean open = true; // dialogen är öppen från början

  public PanelDialog(Frame owner, String title, boolean disablesOwner, String key, byte layoutMode) {
    super(owner, title, false);

    // initialisering
    this.owner = owner;
    this.key = key;
    this.disablesOwner = disablesOwner;
    this.layoutMode = layoutMode;

    // layout-panel
    this.contentPanel = new JPanel(null);

    this.contentPanel.setDoubleBuffered(true);

    this.contentPanel.setBackground(Color.white);

    this.contentPanel.addComponentListener(this);
    setContentPane(this.contentPanel);

    // lyssnare
    this.addWindowListener(
      new WindowAdapter() {
        public void windowClosing(WindowEvent event) {
          // Closing hides the dialog; the teardown and dispose then happen in setVisible(false).
          PanelDialog.this.setVisible(false);
        }

        // Disposing again after close is harmless here, because teardown already ran under the
        // open guard.
        public void windowClosed(WindowEvent event) {
          PanelDialog.this.dispose();
        }
      }
    );
  }

  /**
   * Must be called before the dialog is hidden, because teardown calls release on the panel.
   */
  public void showPage(Form panel) {
    // sätt panelen
    this.panel = panel;
    this.panel.host = this;

    // sätt panelens storlek och placera ut den
    Dimension size = new Dimension(panel.model.getInt(PropertyKeys.WIDTH), panel.model.getInt(PropertyKeys.HEIGHT));
    this.contentPanel.setSize(size);

    // Mode 0 places the form at absolute size with no layout manager. Any other mode puts it in a
    // scroll pane that fills the content pane through a 1x1 grid.
    if (this.layoutMode==0/*layout*/) {
      // sätt en fixed layout manager
      this.contentPanel.setLayout(null);

      // lägg på panelen i fönstret
      this.contentPanel.add(this.panel);

      this.contentPanel.setPreferredSize(size);
    }
    else {
      this.contentPanel.setLayout(new GridLayout(1, 1));
      JScrollPane scrollPane = new JScrollPane(this.panel);
      scrollPane.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);
      this.contentPanel.add(scrollPane);
      this.contentPanel.setPreferredSize(new Dimension(size.width + 16, size.height + 16));
    }
  }

  public void setVisible(boolean visible) {
    super.setVisible(visible);

    if (visible) {
      // The owner stays disabled until teardown re-enables it, and that happens only if
      // disablesOwner is true.
      if (this.disablesOwner) this.owner.setEnabled(false);
      AppState.openDialogs.put(this.key, this);
    }
    else if (this.open) {
      this.open = false;
      this.panel.release();
      this.panel = null;
      this.removeAll();
      if (this.disablesOwner) this.owner.setEnabled(true);
      AppState.openDialogs.remove(this.key);
      this.dispose();
      this.owner.toFront();
    }
  }

  public void componentShown(ComponentEvent event) {
  }

  public void componentResized(ComponentEvent event) {
    // Runs only in fixed layout mode and only while a panel is attached. Resize events after
    // teardown, when panel is null, are ignored. The model is marked dirty and then applied with
    // the content pane's current size.
    if (this.layoutMode==0 && this.panel!=null) {
      Dimension size = this.contentPanel.getSize();
      this.panel.model.setInt(PropertyKeys.WIDTH, size.width);
      this.panel.model.setInt(PropertyKeys.HEIGHT, size.height);
      this.panel.model.setDirty(true);
      this.panel.model.apply();
    }
  }

  public void componentHidden(ComponentEvent event) {
  }

  public void componentMoved(ComponentEvent event) {
  }
}
