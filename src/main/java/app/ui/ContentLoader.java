package app.ui;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads what a model shows beyond its properties: the layout of a text cell's text, the image of
 * an image slot or scaled image, the entries of a grid list.
 */
public class ContentLoader implements PropertyKeys {
  private ComponentModel model;

  public ContentLoader(ComponentModel model) {
    this.model = model;
  }

  private byte kind() {
    return this.model.getId(ID).type;
  }

  /**
   * Loads on a new thread, which is returned after it has started; whenDone runs after the load.
   * Returns null when there is nothing to load now. A grid list's entries come from its records,
   * which are placed after it, so it is only marked for the reload that follows the page's build.
   */
  public Thread loadAsync(int priority, final Runnable whenDone, boolean daemon) {
    byte kind = kind();
    if (kind == 18) {
      this.model.dirty = true;
    }
    if (kind != 3 && kind != 15 && kind != 6 && kind != 21) {
      return null;
    }
    Thread thread = new Thread() {
      public void run() {
        reload();
        if (whenDone != null) {
          whenDone.run();
        }
      }
    };
    if (priority > 0) {
      thread.setPriority(priority);
    }
    thread.setDaemon(daemon);
    thread.start();
    return thread;
  }

  public void reload() {
    BaseComponent component = this.model.component;
    switch (kind()) {
      case 3:
      case 15:
        RichText text = this.model.getRichText(richText);
        if (text != null) {
          // The first layout lets the cell grow to fit its text.
          text.layoutText(this.model.getString(TEXT), this.model.getInt(LAYOUT_STATE) == 0, true);
        }
        break;
      case 6:
        ((ImageElement)component).run();
        break;
      case 21:
        if (this.model.getString(IMAGE_PATH).length() > 0) {
          Dimension size = ((ScaledImageWidget)component).loadAndFit(this.model.getString(IMAGE_PATH));
          this.model.setInt(HEIGHT, size.height);
        }
        break;
      case 18:
        loadGrid((ScrollGridPanel)component);
        break;
    }
    if (component != null) {
      component.repaint();
    }
  }

  /**
   * Binds each record of the grid list that names a DATA_FIELD to that column, reads every
   * virtual table into its sections and shows one entry per row.
   */
  private void loadGrid(ScrollGridPanel grid) {
    try {
      Vector found = new Vector();
      for (int i = 0; i < grid.itemModels.count; i++) {
        ComponentModel record = grid.itemModels.items[i];
        if (record.getString(DATA_FIELD).length() > 0) {
          found.addElement(new CellValueBinding(record.getId(ID), record.getId(ID).type == 21 ? 1 : 0, record.getString(DATA_FIELD)));
        }
      }
      CellValueBinding[] bindings = new CellValueBinding[found.size()];
      found.copyInto(bindings);
      Hashtable sources = new Hashtable();
      for (int i = 0; AppState.tables != null && i < AppState.tables.length; i++) {
        sources.put(Integer.valueOf(AppState.tables[i].tableId), AppState.tables[i]);
      }
      Holder holder = this.model.getGridLayout(GRID_LAYOUT);
      holder.bind(grid.itemModels, bindings);
      holder.load(sources);
      grid.clear();
      grid.load(holder.getRoot().rows);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Drops the loaded image of an image slot, so that its next paint loads it afresh.
   */
  public void release() {
    if (this.model.component instanceof ImageSlot) {
      ((ImageSlot)this.model.component).releaseImage();
    }
  }
}
