/*
 * Stand-in for the page designer's publish step, which is not part of this project: Java calls
 * that write a site folder (pub.dat, pages/, scripts/, media/) in the layout the runtime's
 * readers read, each record in the order its reader reads it, gzip where the reader expects it.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import app.ui.Border;
import app.ui.DataType;
import app.ui.ListModel;
import app.ui.Node;
import app.ui.PropertyKeys;
import app.ui.RgbColor;
import xdev.FunctionID;
import xdev.ID;

public class Publisher implements PropertyKeys {
  /** The value of richText for a text cell: its text is laid out from TEXT when shown. */
  public static final Object TEXT_LAYOUT = new Object();

  public final List<Page> pages = new ArrayList<>();
  public final List<Object[]> pageScripts = new ArrayList<>();
  public final Map<Short, List<Model>> templates = new LinkedHashMap<>();
  public Script project = new Script(new ID((byte)19, 0, (short)-1, -1));
  {
    // Every project has a start script in slot 0, empty until one is given.
    this.project.slots[0] = new Function(0, "start", Code.block());
  }
  public final List<Table> tables = new ArrayList<>();
  public final Map<String, String> settings = new LinkedHashMap<>();
  public final Map<Integer, Map<Integer, Object>> kindDefaults = new LinkedHashMap<>();
  public Map<String, String> extraSettings;
  public final List<String> images = new ArrayList<>();

  /** A page: its root model (kind 0, the page id as number) comes first. */
  public static class Page {
    public final int id;
    public final String name;
    public final List<Model> models = new ArrayList<>();
    public String sizeText;

    public Page(int id, String name, int width, int height) {
      this.id = id;
      this.name = name;
      this.sizeText = name;
      this.models.add(new Model(0, id).bounds(0, 0, width, height));
    }

    public Model root() {
      return this.models.get(0);
    }

    public Model add(Model model) {
      this.models.add(model);
      return model;
    }
  }

  /** One component's properties, in the order they are written. */
  public static class Model {
    public final Map<Integer, Object> values = new LinkedHashMap<>();
    public Object[] action;

    public Model(int kind, int nr) {
      set(ID, new ID((byte)kind, nr, (short)-1, -1));
    }

    public Model set(Integer key, Object value) {
      this.values.put(key, value);
      return this;
    }

    public ID id() {
      return (ID)this.values.get(ID);
    }

    public Model parent(Model parent) {
      return set(PARENT_ID, parent.id());
    }

    public Model bounds(int x, int y, int width, int height) {
      return set(X, x).set(Y, y).set(WIDTH, width).set(HEIGHT, height);
    }

    /** Runs the code on the event (Screen slot), in the script of this model. */
    public Model event(int slot, Code code) {
      Script script = (Script)this.values.get(SCRIPT);
      if (script == null) {
        set(SCRIPT, script = new Script(id()));
      }
      script.slots[slot] = new Function(slot + 1, "event" + slot, Code.block(code));
      return this;
    }

    /** Opens the page as the applet's page. */
    public Model page(int page) {
      return action(1, page, (byte)0);
    }

    /** Opens the page in a frame (window 1) or dialog (2) registered under key. */
    public Model window(int page, int window, String key, int style, boolean modal, String ownerKey) {
      return action(1, page, (byte)window, key, (byte)style, modal, ownerKey);
    }

    /** A click action: type, then the fields readLinkAction reads for it. */
    public Model action(int type, Object... fields) {
      Object[] action = new Object[fields.length + 1];
      action[0] = type;
      System.arraycopy(fields, 0, action, 1, fields.length);
      this.action = action;
      return this;
    }
  }

  /** A Screen: its variables, functions and event slots. */
  public static class Script {
    public final ID id;
    public final List<Object[]> variables = new ArrayList<>();
    public final List<Function> functions = new ArrayList<>();
    public final Function[] slots = new Function[16];

    public Script(ID id) {
      this.id = id;
    }

    /** A variable named by a record of type 0 with this number. */
    public Script variable(long nr, DataType type) {
      this.variables.add(new Object[] {nr, type});
      return this;
    }
  }

  /** A function: its id, name, parameters (variable numbers) and code. */
  public static class Function {
    public final FunctionID id;
    public final String name;
    public final long[] args;
    public final Code code;

    public Function(int nr, String name, Code code, long... args) {
      this.id = new FunctionID(false, nr);
      this.name = name;
      this.args = args;
      this.code = code;
    }
  }

  /** A node of a function's tree, as app.ui.Node reads it. */
  public static class Code {
    final byte kind;
    final Object[] payload;
    final Code[] children;

    Code(int kind, Object[] payload, Code... children) {
      this.kind = (byte)kind;
      this.payload = payload;
      this.children = children;
    }

    public static Code block(Code... statements) { return new Code(Node.BLOCK, new Object[0], statements); }
    public static Code constant(Object value) { return new Code(Node.CONSTANT, new Object[] {value}); }
    public static Code variable(long nr) { return new Code(Node.VARIABLE, new Object[] {nr}); }
    public static Code assign(long nr, Code value) { return new Code(Node.ASSIGN, new Object[] {nr}, value); }
    public static Code builtin(int nr, Code... args) { return new Code(Node.CALL, new Object[] {new FunctionID(true, nr)}, args); }
    public static Code call(int nr, Code... args) { return new Code(Node.CALL, new Object[] {new FunctionID(false, nr)}, args); }
    public static Code method(Code target, int nr, Code... args) {
      Code[] children = new Code[args.length + 1];
      children[0] = target;
      System.arraycopy(args, 0, children, 1, args.length);
      return new Code(Node.METHOD, new Object[] {new FunctionID(true, nr)}, children);
    }
    /** A property of the component with this id; null names the script's own component. */
    public static Code property(ID component, Integer key) { return new Code(Node.PROPERTY, new Object[] {own(component), key}); }
    public static Code setProperty(ID component, Integer key, Code value) { return new Code(Node.SET_PROPERTY, new Object[] {own(component), key}, value); }
    public static Code operator(int op, Code... operands) { return new Code(Node.OPERATOR, new Object[] {(byte)op}, operands); }
    public static Code ifThen(Code condition, Code then, Code... otherwise) {
      return otherwise.length > 0 ? new Code(Node.IF, new Object[0], condition, then, otherwise[0]) : new Code(Node.IF, new Object[0], condition, then);
    }
    public static Code loop(Code condition, Code body) { return new Code(Node.WHILE, new Object[0], condition, body); }
    public static Code ret(Code... value) { return new Code(Node.RETURN, new Object[0], value); }
    public static Code component(ID component) { return new Code(Node.COMPONENT, new Object[] {component}); }
    public static Code table(int id) { return new Code(Node.TABLE, new Object[] {id}); }

    private static ID own(ID component) {
      return component == null ? new ID((byte)0, -1, (short)-1, -1) : component;
    }
  }

  /** A virtual table with its columns and rows. */
  public static class Table {
    public final int id;
    public final String name;
    public final List<Column> columns = new ArrayList<>();
    public final List<String[]> rows = new ArrayList<>();

    public Table(int id, String name) {
      this.id = id;
      this.name = name;
    }
  }

  /** A column as xdev2.PageInfo reads it (app.ui.Attribute). */
  public static class Column {
    public long id;
    public String label;
    public byte typeCode;
    public String defaultValue = "";
    public long maxLength = -1;
    public long maximum = -1;
    public long minValue = Long.MIN_VALUE;
    public long maxValue = Long.MAX_VALUE;
    public String datePattern = "yyyy-MM-dd HH:mm:ss";
    public int defaultMode;
    public final List<String> choices = new ArrayList<>();
    public boolean required;

    public Column(long id, String label, int typeCode) {
      this.id = id;
      this.label = label;
      this.typeCode = (byte)typeCode;
    }
  }

  /** A grid list's layout section (app.ui.GridSection). */
  public static class Section {
    public int rows;
    public int columns;
    public byte orientation;
    public int dataKey;
    public ID header;
    public ID footer;
    public final List<Object> elements = new ArrayList<>();

    public Section(int dataKey, int rows, int columns) {
      this.dataKey = dataKey;
      this.rows = rows;
      this.columns = columns;
    }
  }

  /** A grid layout value (app.ui.Holder). */
  public static class Grid {
    public final Section root;

    public Grid(Section root) {
      this.root = root;
    }
  }

  public Page page(int id, String name, int width, int height) {
    Page page = new Page(id, name, width, height);
    this.pages.add(page);
    return page;
  }

  /** The script shown in frame number when the page opens (open_...) or closes (close_...). */
  public void pageScript(int pageId, int number, boolean alwaysOpen) {
    this.pageScripts.add(new Object[] {pageId, number, alwaysOpen});
  }

  public Table table(int id, String name) {
    Table table = new Table(id, name);
    this.tables.add(table);
    return table;
  }

  /** Writes the site into the folder. */
  public void write(File folder) throws IOException {
    new File(folder, "pages").mkdirs();
    new File(folder, "scripts").mkdirs();
    new File(folder, "media").mkdirs();
    try (DataOutputStream out = gzip(new File(folder, "pub.dat"))) {
      writePubDat(out);
    }
    for (Page page : this.pages) {
      try (DataOutputStream out = gzip(new File(folder, "pages/" + fileOf(page)))) {
        writeModels(out, page.models);
      }
      text(new File(folder, "scripts/" + page.id + "_size.html"), "<html><body>" + page.sizeText + "</body></html>");
    }
    for (Object[] script : this.pageScripts) {
      String name = script[0] + "_" + script[1];
      text(new File(folder, "scripts/open_" + name + ".htm"), "<html><body>open " + name + "</body></html>");
      text(new File(folder, "scripts/close_" + name + ".htm"), "<html><body>close " + name + "</body></html>");
    }
    for (String image : this.images) {
      placeholder(new File(folder, "media/" + image));
    }
  }

  private static String fileOf(Page page) {
    return "page" + page.id + ".dat";
  }

  private static DataOutputStream gzip(File file) throws IOException {
    return new DataOutputStream(new GZIPOutputStream(new FileOutputStream(file)));
  }

  private static void text(File file, String text) throws IOException {
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  /** A blank image, grey with a darker frame, 32 by 32 pixels. */
  public static void placeholder(File file) throws IOException {
    BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = image.getGraphics();
    g.setColor(Color.lightGray);
    g.fillRect(0, 0, 32, 32);
    g.setColor(Color.gray);
    g.drawRect(0, 0, 31, 31);
    g.dispose();
    String name = file.getName();
    ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file);
  }

  private void writePubDat(DataOutputStream out) throws IOException {
    out.writeInt(1);
    out.writeInt(this.pages.size());
    for (Page page : this.pages) {
      out.writeInt(page.id);
      out.writeUTF(page.name);
      out.writeUTF(fileOf(page));
    }
    out.writeInt(this.pageScripts.size());
    for (Object[] script : this.pageScripts) {
      out.writeInt((Integer)script[0]);
      out.writeInt((Integer)script[1]);
      out.writeUTF("script " + script[0] + "_" + script[1]);
      out.writeBoolean((Boolean)script[2]);
    }
    out.writeInt(this.templates.size());
    for (Map.Entry<Short, List<Model>> template : this.templates.entrySet()) {
      out.writeShort(template.getKey());
      writeModels(out, template.getValue());
    }
    writeScript(out, this.project);
    out.writeInt(this.tables.size());
    for (Table table : this.tables) {
      writeTable(out, table);
    }
    out.writeInt(this.settings.size());
    for (Map.Entry<String, String> setting : this.settings.entrySet()) {
      out.writeUTF(setting.getKey());
      out.writeUTF(setting.getValue());
    }
    out.writeInt(this.kindDefaults.size());
    for (Map.Entry<Integer, Map<Integer, Object>> kind : this.kindDefaults.entrySet()) {
      out.writeInt(kind.getKey());
      out.writeUTF("kind " + kind.getKey());
      out.writeInt(kind.getValue().size());
      for (Map.Entry<Integer, Object> value : kind.getValue().entrySet()) {
        out.writeInt(value.getKey());
        writeValue(out, value.getValue());
      }
    }
    out.writeBoolean(this.extraSettings != null);
    if (this.extraSettings != null) {
      out.writeInt(this.extraSettings.size());
      for (Map.Entry<String, String> setting : this.extraSettings.entrySet()) {
        out.writeUTF(setting.getKey());
        out.writeUTF(setting.getValue());
      }
    }
    // The database columns of each table, as ColumnInfo reads them.
    out.writeInt(this.tables.size());
    for (Table table : this.tables) {
      out.writeUTF(table.name);
      out.writeInt(table.columns.size());
      for (Column column : table.columns) {
        out.writeUTF(column.label);
        out.writeInt(1);
        out.writeInt((int)column.id);
        out.writeUTF(column.label);
        DataType type = column.typeCode == 2 ? DataType.ofDouble() : column.typeCode == 1 || column.typeCode == 7 ? DataType.ofLong() : DataType.ofString();
        for (int i = 0; i < 2; i++) {
          out.writeByte(type.type);
          out.writeByte(type.elementType);
        }
      }
    }
  }

  public static void writeTable(DataOutputStream out, Table table) throws IOException {
    out.writeInt(table.id);
    out.writeUTF(table.name);
    out.writeInt(table.columns.size());
    for (Column c : table.columns) {
      out.writeLong(c.id);
      out.writeUTF(c.label);
      out.writeByte(c.typeCode);
      out.writeUTF(c.defaultValue);
      out.writeLong(c.maxLength);
      out.writeLong(c.maximum);
      out.writeLong(c.minValue);
      out.writeLong(c.maxValue);
      out.writeUTF(c.datePattern);
      out.writeInt(c.defaultMode);
      out.writeInt(c.choices.size());
      for (String choice : c.choices) {
        out.writeUTF(choice);
      }
      out.writeBoolean(c.required);
    }
    out.writeInt(table.rows.size());
    for (String[] row : table.rows) {
      for (int i = 0; i < table.columns.size(); i++) {
        out.writeUTF(row[i]);
      }
    }
  }

  public static void writeModels(DataOutputStream out, List<Model> models) throws IOException {
    out.writeInt(models.size());
    for (Model model : models) {
      writeModel(out, model);
    }
  }

  private static void writeModel(DataOutputStream out, Model model) throws IOException {
    out.writeInt(model.values.size());
    for (Map.Entry<Integer, Object> value : model.values.entrySet()) {
      out.writeInt(value.getKey());
      writeValue(out, value.getValue());
    }
    out.writeBoolean(model.action != null);
    if (model.action != null) {
      out.writeByte((Integer)model.action[0]);
      for (int i = 1; i < model.action.length; i++) {
        if (model.action[i] instanceof Integer) out.writeInt((Integer)model.action[i]);
        else if (model.action[i] instanceof Byte) out.writeByte((Byte)model.action[i]);
        else if (model.action[i] instanceof Boolean) out.writeBoolean((Boolean)model.action[i]);
        else out.writeUTF((String)model.action[i]);
      }
    }
  }

  /** The type constant of the value's class, then the value, as ComponentModel.read reads it. */
  @SuppressWarnings("unchecked")
  static void writeValue(DataOutputStream out, Object value) throws IOException {
    if (value instanceof Integer) {
      out.writeByte(TYPE_INT);
      out.writeInt((Integer)value);
    } else if (value instanceof Long) {
      out.writeByte(TYPE_LONG);
      out.writeLong((Long)value);
    } else if (value instanceof Boolean) {
      out.writeByte(TYPE_BOOLEAN);
      out.writeBoolean((Boolean)value);
    } else if (value instanceof String) {
      out.writeByte(TYPE_STRING);
      out.writeUTF((String)value);
    } else if (value instanceof Color) {
      out.writeByte(TYPE_COLOR);
      out.writeInt(((Color)value).getRGB() & 0xffffff);
    } else if (value instanceof Font) {
      Font font = (Font)value;
      out.writeByte(TYPE_FONT);
      out.writeUTF(font.getName());
      out.writeInt(font.getStyle());
      out.writeInt(font.getSize());
    } else if (value instanceof ID) {
      out.writeByte(TYPE_ID);
      writeId(out, (ID)value);
    } else if (value instanceof Border) {
      Border b = (Border)value;
      out.writeByte(TYPE_BORDER);
      out.writeByte(b.style);
      for (RgbColor c : new RgbColor[] {b.topColor, b.leftColor, b.bottomColor, b.rightColor, b.innerTopColor, b.innerLeftColor,
          b.innerBottomColor, b.innerRightColor, b.shadowColor, b.highlightColor, b.backgroundColor}) {
        out.writeInt(c.rgb);
      }
      out.writeInt(b.topMargin);
      out.writeInt(b.leftMargin);
      out.writeInt(b.bottomMargin);
      out.writeInt(b.rightMargin);
    } else if (value instanceof Insets) {
      Insets i = (Insets)value;
      out.writeByte(TYPE_INSETS);
      out.writeInt(i.top);
      out.writeInt(i.left);
      out.writeInt(i.bottom);
      out.writeInt(i.right);
    } else if (value instanceof Script) {
      out.writeByte(TYPE_SCRIPT);
      writeScript(out, (Script)value);
    } else if (value instanceof Grid) {
      out.writeByte(TYPE_LAYOUT);
      out.writeByte(0);
      writeSection(out, ((Grid)value).root);
    } else if (value instanceof ListModel) {
      ListModel list = (ListModel)value;
      out.writeByte(TYPE_TABLE);
      out.writeInt(list.size());
      for (int i = 0; i < list.size(); i++) {
        out.writeUTF(list.getItem(i));
      }
      out.writeBoolean(list.multiSelect);
      for (int i = 0; i < list.size(); i++) {
        out.writeBoolean(list.isSelected(i));
      }
    } else if (value instanceof DataType) {
      out.writeByte(TYPE_DATA_SOURCE);
      out.writeByte(((DataType)value).type);
      out.writeByte(((DataType)value).elementType);
    } else if (value == TEXT_LAYOUT) {
      // Fonts, links and characters: none, the text is laid out from TEXT.
      out.writeByte(TYPE_TEXT);
      out.writeInt(0);
      out.writeInt(0);
      out.writeInt(0);
    } else if (value instanceof List) {
      List<Model> templates = (List<Model>)value;
      out.writeByte(TYPE_TEMPLATES);
      out.writeInt(templates.size());
      for (Model model : templates) {
        writeModel(out, model);
      }
    } else {
      throw new IOException("No stream form for " + value);
    }
  }

  private static void writeId(DataOutputStream out, ID id) throws IOException {
    out.writeByte(id.type);
    out.writeInt(id.nr);
    out.writeShort(id.template);
    out.writeInt(id.dbcNr);
  }

  private static void writeSection(DataOutputStream out, Section section) throws IOException {
    // Cell (0, 0), span 1 by 1, no size, as ElementBase reads it.
    for (int part : new int[] {0, 0, 1, 1, 0, 0}) {
      out.writeInt(part);
    }
    out.writeInt(section.rows);
    out.writeInt(section.columns);
    out.writeByte(section.orientation);
    out.writeInt(section.dataKey);
    for (ID item : new ID[] {section.header, section.footer}) {
      out.writeBoolean(item != null);
      if (item != null) {
        writeElement(out, item, 0, 0);
      }
    }
    out.writeInt(section.elements.size());
    for (int i = 0; i < section.elements.size(); i++) {
      Object element = section.elements.get(i);
      out.writeByte(element instanceof Section ? 1 : 0);
      if (element instanceof Section) {
        writeSection(out, (Section)element);
      } else {
        writeElement(out, (ID)element, i, 0);
      }
    }
  }

  /** Cell (column, row), span 1 by 1, no size, then the item's id, as SizedElement reads it. */
  private static void writeElement(DataOutputStream out, ID item, int column, int row) throws IOException {
    out.writeInt(column);
    out.writeInt(row);
    out.writeInt(1);
    out.writeInt(1);
    out.writeInt(0);
    out.writeInt(0);
    writeId(out, item);
  }

  public static void writeScript(DataOutputStream out, Script script) throws IOException {
    writeId(out, script.id);
    out.writeInt(script.variables.size());
    for (Object[] variable : script.variables) {
      writeArgument(out, (Long)variable[0], (DataType)variable[1]);
    }
    out.writeInt(script.functions.size());
    for (Function function : script.functions) {
      writeFunction(out, function);
    }
    out.writeInt(script.slots.length);
    for (Function slot : script.slots) {
      out.writeBoolean(slot != null);
      if (slot != null) {
        writeFunction(out, slot);
        out.writeInt(1);
        out.writeInt(0);
      }
    }
  }

  private static void writeArgument(DataOutputStream out, long nr, DataType type) throws IOException {
    out.writeByte(0);
    out.writeLong(nr);
    out.writeByte(type.type);
    out.writeByte(type.elementType);
  }

  private static void writeFunction(DataOutputStream out, Function function) throws IOException {
    out.writeBoolean(function.id.predefined);
    out.writeInt(function.id.nr);
    out.writeUTF(function.name);
    out.writeByte(0);
    out.writeByte(0);
    out.writeInt(function.args.length);
    for (long arg : function.args) {
      writeArgument(out, arg, new DataType((byte)0, (byte)0));
    }
    writeCode(out, function.code);
  }

  private static void writeCode(DataOutputStream out, Code code) throws IOException {
    out.writeByte(code.kind);
    for (Object part : code.payload) {
      if (code.kind == Node.CONSTANT) {
        writeConstant(out, part);
      } else if (code.kind == Node.VARIABLE || code.kind == Node.ASSIGN) {
        out.writeByte(0);
        out.writeLong((Long)part);
      } else if (part instanceof FunctionID) {
        out.writeBoolean(((FunctionID)part).predefined);
        out.writeInt(((FunctionID)part).nr);
      } else if (part instanceof ID) {
        writeId(out, (ID)part);
      } else if (part instanceof Byte) {
        out.writeByte((Byte)part);
      } else {
        out.writeInt((Integer)part);
      }
    }
    out.writeInt(code.children.length);
    for (Code child : code.children) {
      writeCode(out, child);
    }
  }

  private static void writeConstant(DataOutputStream out, Object value) throws IOException {
    if (value instanceof Long || value instanceof Integer) {
      out.writeByte(DataType.LONG);
      out.writeByte(-3);
      out.writeLong(((Number)value).longValue());
    } else if (value instanceof Double) {
      out.writeByte(DataType.DOUBLE);
      out.writeByte(-3);
      out.writeDouble((Double)value);
    } else if (value instanceof Boolean) {
      out.writeByte(DataType.BOOLEAN);
      out.writeByte(-3);
      out.writeBoolean((Boolean)value);
    } else if (value instanceof String) {
      out.writeByte(DataType.STRING);
      out.writeByte(-3);
      out.writeUTF((String)value);
    } else {
      out.writeByte(0);
      out.writeByte(0);
    }
  }
}
