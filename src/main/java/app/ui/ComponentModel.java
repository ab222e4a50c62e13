package app.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.DataInput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import xdev.ID;

/**
 * The properties of one component, read from page data, and the state that joins them to the
 * component that shows them. A property change is handed to the component's onUpdate.
 */
public class ComponentModel implements PropertyKeys {
  private Hashtable values = new Hashtable();
  private Hashtable initialValues;
  private BufferedImage image;
  private boolean autoRefresh = true;

  public BaseComponent component;
  public LinkAction clickAction;
  public EventHandler eventHandler;
  public ContentLoader loader;
  public Screen screen;
  public ComponentModel owner;
  public ComponentModel linked;
  public ID originalId;
  public ID originalParentId;
  public boolean visible = true;
  public boolean dirty = false;
  public boolean ready = false;
  public boolean shared = false;

  /**
   * Stream order: the property count, then each property as its key and its value (see read),
   * then a flag that tells whether a click action follows.
   */
  public ComponentModel(DataInput in) throws IOException {
    int count = in.readInt();
    for (int i = 0; i < count; i++) {
      Integer key = Integer.valueOf(in.readInt());
      this.values.put(key, read(in, key, this));
    }
    if (in.readBoolean()) {
      this.clickAction = readLinkAction(in, this);
    }
    init();
  }

  private ComponentModel() {
  }

  private void init() {
    if (hasProperty(VISIBLE)) {
      this.visible = getBoolean(VISIBLE);
    }
    Object script = this.values.get(SCRIPT);
    this.screen = script instanceof Screen ? (Screen)script : null;
    this.eventHandler = new EventHandler(this);
    this.loader = new ContentLoader(this);
    this.initialValues = snapshot();
  }

  /**
   * Reads one value: the type constant of its class as a byte, then the value itself. owner is
   * the model the value belongs to, or null for kind defaults.
   */
  public static Object read(DataInput in, Integer key, ComponentModel owner) throws IOException {
    int type = in.readByte();
    if (type == TYPE_INT.intValue()) return Integer.valueOf(in.readInt());
    if (type == TYPE_LONG.intValue()) return Long.valueOf(in.readLong());
    if (type == TYPE_BOOLEAN.intValue()) return Boolean.valueOf(in.readBoolean());
    if (type == TYPE_STRING.intValue()) return in.readUTF();
    if (type == TYPE_COLOR.intValue()) return new RgbColor(in.readInt(), null);
    if (type == TYPE_FONT.intValue()) return readFont(in);
    if (type == TYPE_ID.intValue()) return new ID(in);
    if (type == TYPE_BORDER.intValue()) return new Border(in);
    if (type == TYPE_INSETS.intValue()) return new Insets(in.readInt(), in.readInt(), in.readInt(), in.readInt());
    if (type == TYPE_SCRIPT.intValue()) return new Screen(in, owner);
    if (type == TYPE_LAYOUT.intValue()) return new Holder(in);
    if (type == TYPE_TABLE.intValue()) return new ListModel(in);
    if (type == TYPE_DATA_SOURCE.intValue()) return new DataType(in);
    if (type == TYPE_TEXT.intValue()) return new RichText(in, owner);
    if (type == TYPE_TEMPLATES.intValue()) {
      ListModel list = new ListModel();
      for (int i = in.readInt(); i > 0; i--) {
        list.addElement(new RowTemplate(in));
      }
      return list;
    }
    throw new IOException("Unknown value type " + type + " for key " + key);
  }

  /**
   * Stream order: font name, style, size.
   */
  public static Font readFont(DataInput in) throws IOException {
    return new Font(in.readUTF(), in.readInt(), in.readInt());
  }

  /**
   * Stream order: the action type byte, then by type: 1 the page id and the window byte, which
   * for a frame or dialog is followed by its key, layout style, modal flag and owner key; 2 URL
   * and target; 3 recipient, cc, bcc, subject and body; 4 form URL and target; 5 nothing more.
   */
  public static LinkAction readLinkAction(DataInput in, ComponentModel owner) throws IOException {
    LinkAction action = new LinkAction(in.readByte());
    switch (action.actionType) {
      case 1:
        action.page = new ID((byte)0, in.readInt(), (short)-1, -1);
        action.window = in.readByte();
        if (action.window != 0) {
          action.linkTarget = in.readUTF();
          action.windowStyle = in.readByte();
          action.modal = in.readBoolean();
          action.ownerKey = in.readUTF();
        }
        break;
      case 2:
        action.linkUrl = in.readUTF();
        action.linkTarget = in.readUTF();
        break;
      case 3:
        action.recipient = in.readUTF();
        action.cc = in.readUTF();
        action.bcc = in.readUTF();
        action.subject = in.readUTF();
        action.body = in.readUTF();
        break;
      case 4:
        action.formUrl = in.readUTF();
        action.formTarget = in.readUTF();
        break;
    }
    action.source = owner;
    return action;
  }

  /**
   * Makes a value of a template or of kind defaults fit the model it is given to: numbers take
   * the key's declared type, ids are bound to the data row dbcNr, and scripts, texts and lists
   * get copies of their own.
   */
  public static Object resolveValue(Object type, Object value, int dbcNr, ComponentModel model) {
    if (value instanceof Number) {
      Number number = (Number)value;
      if (TYPE_INT.equals(type)) return Integer.valueOf(number.intValue());
      if (TYPE_LONG.equals(type)) return Long.valueOf(number.longValue());
      return value;
    }
    if (value instanceof ID) return ((ID)value).copy(dbcNr);
    if (value instanceof Screen) return ((Screen)value).copyFor(model);
    if (value instanceof RichText) return ((RichText)value).rebind(model);
    if (value instanceof ListModel) return ((ListModel)value).copy();
    if (value instanceof Insets) return ((Insets)value).clone();
    return value;
  }

  /**
   * A copy for a template instance or a data row: every id is bound to dbcNr. The ids are copied
   * first, because the copied scripts take their id from the new model.
   */
  public ComponentModel copy(int dbcNr) {
    ComponentModel copy = new ComponentModel();
    for (Enumeration keys = this.values.keys(); keys.hasMoreElements();) {
      Object key = keys.nextElement();
      if (this.values.get(key) instanceof ID) {
        copy.values.put(key, resolveValue(null, this.values.get(key), dbcNr, copy));
      }
    }
    for (Enumeration keys = this.values.keys(); keys.hasMoreElements();) {
      Object key = keys.nextElement();
      if (!copy.values.containsKey(key)) {
        copy.values.put(key, resolveValue(AppState.componentTypes.get(key), this.values.get(key), dbcNr, copy));
      }
    }
    if (this.clickAction != null) {
      copy.clickAction = this.clickAction.copyFor(copy);
    }
    copy.originalId = this.originalId;
    copy.originalParentId = this.originalParentId;
    copy.linked = this.linked;
    copy.shared = this.shared;
    copy.autoRefresh = this.autoRefresh;
    copy.init();
    return copy;
  }

  /**
   * The model of one grid list entry, made from a row template at the given level.
   */
  public ComponentModel instantiate(int level) {
    return copy(level);
  }

  private Hashtable snapshot() {
    Hashtable copy = new Hashtable();
    for (Enumeration keys = this.values.keys(); keys.hasMoreElements();) {
      Object key = keys.nextElement();
      Object value = this.values.get(key);
      copy.put(key, value instanceof ListModel ? ((ListModel)value).copy() : value);
    }
    return copy;
  }

  /**
   * Puts back every property that has changed since the model was read, as a form reset does.
   */
  public void reset() {
    for (Enumeration keys = this.initialValues.keys(); keys.hasMoreElements();) {
      Object key = keys.nextElement();
      Object value = this.initialValues.get(key);
      if (!value.equals(this.values.get(key))) {
        setValue(key, value instanceof ListModel ? ((ListModel)value).copy() : value);
      }
    }
    refresh();
  }

  public boolean hasProperty(Object key) {
    return this.values.containsKey(key);
  }

  public Object getValue(Object key) {
    return this.values.get(key);
  }

  /**
   * Stores the value and hands the change to the component, unless auto refresh is off.
   */
  public void setValue(Object key, Object value) {
    this.values.put(key, value);
    boolean shown = this.autoRefresh && this.component != null && this.component.model == this;
    if (VISIBLE.equals(key)) {
      this.visible = getBoolean(VISIBLE);
      if (shown) {
        this.component.setVisible(this.visible);
      }
    }
    if (shown) {
      this.component.onUpdate(key);
    }
  }

  public void setValue(Object key, boolean value) {
    setValue(key, Boolean.valueOf(value));
  }

  public int getInt(Object key) {
    Object value = this.values.get(key);
    if (value instanceof Number) return ((Number)value).intValue();
    if (value instanceof Boolean) return ((Boolean)value).booleanValue() ? 1 : 0;
    if (value instanceof RgbColor) return ((RgbColor)value).rgb;
    return 0;
  }

  public byte getByte(Object key) {
    return (byte)getInt(key);
  }

  public void setInt(Object key, int value) {
    setValue(key, Integer.valueOf(value));
  }

  public boolean getBoolean(Object key) {
    Object value = this.values.get(key);
    if (value instanceof Boolean) return ((Boolean)value).booleanValue();
    return value instanceof Number && ((Number)value).intValue() != 0;
  }

  /**
   * A missing property reads as "".
   */
  public String getString(Object key) {
    Object value = this.values.get(key);
    return value == null ? "" : value.toString();
  }

  public void setString(Object key, String value) {
    setValue(key, value);
  }

  /**
   * A missing id reads as an empty one.
   */
  public ID getId(Object key) {
    Object value = this.values.get(key);
    return value instanceof ID ? (ID)value : new ID((byte)0, -1, (short)-1, -1);
  }

  public void setId(Object key, ID id) {
    this.values.put(key, id);
  }

  /**
   * A missing colour reads as black.
   */
  public RgbColor getColor(Object key) {
    Object value = this.values.get(key);
    return value instanceof RgbColor ? (RgbColor)value : new RgbColor(getInt(key), null);
  }

  public Border getBorder(Object key) {
    Object value = this.values.get(key);
    return value instanceof Border ? (Border)value : new Border();
  }

  /**
   * Scroll bar styles are kept as borders: their colours paint the bar.
   */
  public Border getStyle(Object key) {
    return getBorder(key);
  }

  public Font getFont() {
    Object value = this.values.get(FONT);
    return value instanceof Font ? (Font)value : new Font("Dialog", Font.PLAIN, 12);
  }

  public ListModel getList(Object key) {
    Object value = this.values.get(key);
    if (!(value instanceof ListModel)) {
      value = new ListModel();
      this.values.put(key, value);
    }
    return (ListModel)value;
  }

  public DataType getDataType(Object key) {
    Object value = this.values.get(key);
    return value instanceof DataType ? (DataType)value : new DataType((byte)0, (byte)0);
  }

  public Insets getInsets(Object key) {
    Object value = this.values.get(key);
    return value instanceof Insets ? (Insets)((Insets)value).clone() : new Insets(0, 0, 0, 0);
  }

  /**
   * The space around each entry of a grid list, from SPACING.
   */
  public Insets getCellInsets() {
    int spacing = getInt(SPACING);
    return new Insets(spacing, spacing, spacing, spacing);
  }

  public Holder getGridLayout(Object key) {
    return (Holder)this.values.get(key);
  }

  /**
   * The text of a text cell, with its links.
   */
  public RichText getRichText(Object key) {
    return (RichText)this.values.get(key);
  }

  public Dimension getSize() {
    return new Dimension(getInt(WIDTH), getInt(HEIGHT));
  }

  public Rectangle getBounds() {
    return new Rectangle(getInt(X), getInt(Y), getInt(WIDTH), getInt(HEIGHT));
  }

  /**
   * The area a grid list shows its rows in.
   */
  public Rectangle getClipBounds() {
    return new Rectangle(0, 0, getInt(WIDTH), getInt(HEIGHT));
  }

  /**
   * Returns whether the bounds changed.
   */
  public boolean setBounds(int x, int y, int width, int height) {
    if (getBounds().equals(new Rectangle(x, y, width, height))) {
      return false;
    }
    this.values.put(X, Integer.valueOf(x));
    this.values.put(Y, Integer.valueOf(y));
    this.values.put(WIDTH, Integer.valueOf(width));
    this.values.put(HEIGHT, Integer.valueOf(height));
    return true;
  }

  /**
   * Top, left, bottom and right.
   */
  public int[] getMargins() {
    return new int[] {getInt(MARGIN_TOP), getInt(MARGIN_LEFT), getInt(MARGIN_BOTTOM), getInt(MARGIN_RIGHT)};
  }

  /**
   * Top, left, bottom and right.
   */
  public int[] getPadding() {
    return new int[] {getInt(PADDING_TOP), getInt(PADDING_LEFT), getInt(PADDING_BOTTOM), getInt(PADDING_RIGHT)};
  }

  public BufferedImage getImage() {
    return this.image;
  }

  public void setImage(BufferedImage image) {
    this.image = image;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  /**
   * Off for a shared model that a template links to: its changes are not shown.
   */
  public void setAutoRefresh(boolean autoRefresh) {
    this.autoRefresh = autoRefresh;
  }

  /**
   * A model is active while its page is being built; once placed it is ready to be applied.
   */
  public void setActive(boolean active) {
    this.ready = !active;
  }

  public void setOwner(ComponentModel owner) {
    this.owner = owner;
  }

  /**
   * Lets the component lay itself out again in the model's bounds and repaint.
   */
  public void refresh() {
    BaseComponent target = this.component;
    if (target != null && target.model == this) {
      Rectangle bounds = getBounds();
      target.onBoundsChanged(bounds);
      setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
      target.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
      target.repaint();
    }
  }

  /**
   * Shows changed properties: the component is moved to the model's bounds, may change them
   * while it lays itself out, and is repainted.
   */
  public void apply() {
    refresh();
  }
}
