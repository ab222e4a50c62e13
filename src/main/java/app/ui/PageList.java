package app.ui;

import xdev.ID;

/**
 * A growable array of models; only the first count entries are used.
 */
public class PageList implements PropertyKeys {
  public ComponentModel[] items = new ComponentModel[10];
  public int count = 0;

  public void add(ComponentModel model) {
    if (this.count == this.items.length) {
      ComponentModel[] old = this.items;
      this.items = new ComponentModel[old.length * 2];
      System.arraycopy(old, 0, this.items, 0, this.count);
    }
    this.items[this.count++] = model;
  }

  /**
   * The first model with this ID, whatever data row it is bound to, or null.
   */
  public ComponentModel get(ID id) {
    for (int i = 0; i < this.count; i++) {
      if (this.items[i].getId(ID).equalsWithoutDbcNr(id)) return this.items[i];
    }
    return null;
  }

  /**
   * The models whose original parent is the given ID.
   */
  public PageList getChildren(ID parentId) {
    PageList children = new PageList();
    for (int i = 0; i < this.count; i++) {
      if (parentId != null && parentId.equalsWithoutDbcNr(this.items[i].originalParentId)) children.add(this.items[i]);
    }
    return children;
  }
}
