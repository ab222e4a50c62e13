package app.ui;

import java.io.DataInput;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The items of a list or drop-down, with a parallel vector of Boolean selection flags. Only a
 * multi-select list may have more than one item selected.
 */
public class ListModel extends Vector {
  public Vector selection = new Vector();
  public boolean multiSelect;

  public ListModel() {
  }

  /**
   * Stream order: the item count, the items, the multi-select flag, then one selection flag per
   * item.
   */
  public ListModel(DataInput in) throws IOException {
    int count = in.readInt();
    for (int i = 0; i < count; i++) {
      addElement(in.readUTF());
    }
    this.multiSelect = in.readBoolean();
    for (int i = 0; i < count; i++) {
      this.selection.addElement(Boolean.valueOf(in.readBoolean()));
    }
  }

  public ListModel copy() {
    ListModel copy = new ListModel();
    copy.addAll(this);
    copy.selection.addAll(this.selection);
    copy.multiSelect = this.multiSelect;
    return copy;
  }

  public String getItem(int index) {
    return String.valueOf(elementAt(index));
  }

  public boolean isSelected(int index) {
    return index < this.selection.size() && Boolean.TRUE.equals(this.selection.elementAt(index));
  }

  /**
   * Selects this item alone.
   */
  public void select(int index) {
    this.selection.setSize(size());
    for (int i = 0; i < size(); i++) {
      this.selection.setElementAt(Boolean.valueOf(i == index), i);
    }
  }

  public int getSelectedIndex() {
    for (int i = 0; i < size(); i++) {
      if (isSelected(i)) return i;
    }
    return -1;
  }

  /**
   * The selected items joined by commas, or "" when none is selected.
   */
  public String getSelectedValue() {
    StringBuffer value = new StringBuffer();
    for (int i = 0; i < size(); i++) {
      if (isSelected(i)) {
        value.append(value.length() > 0 ? "," : "").append(getItem(i));
      }
    }
    return value.toString();
  }

  /**
   * Selects the items named in the comma-separated value and no others.
   */
  public void setSelectedValue(String value) {
    select(-1);
    StringTokenizer tokens = new StringTokenizer(value, this.multiSelect ? "," : "");
    while (tokens.hasMoreTokens()) {
      int index = indexOf(tokens.nextToken());
      if (index >= 0) {
        this.selection.setElementAt(Boolean.TRUE, index);
      }
    }
  }

  public boolean equals(Object obj) {
    return super.equals(obj) && obj instanceof ListModel && this.selection.equals(((ListModel)obj).selection);
  }

  public int hashCode() {
    return super.hashCode();
  }
}
