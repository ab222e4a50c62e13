/*
 * Holds the applet's shared state in static fields and fills much of it from applet parameters.
 * initialize reads parameters for look and feel, debugging, fullscreen, render quality and server
 * time. It then builds two tables, keyed by property key, that map each key to a type tag and to a
 * default DataType. Other classes read these fields directly, for example PanelDialog registering
 * itself in openDialogs. applyRenderHints, getServerTime and openSizeReport all rely on values
 * that initialize sets. reset drops the per-applet objects and replaces the collections with new
 * empty ones.
 */
package app.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

import xdev.Com;
import xdev2.PageInfo;

/**
 * Process-wide applet state held in static fields. initialize must run before anything reads
 * pageLoader, resourceManager, componentTypes or the render hints. reset clears only some of
 * them; autoFit, fullscreen, paused, debugMode, renderLevel, renderHints, serverTimeOffset,
 * fileChooser and currentScreen keep their values.
 */
public class AppState implements PropertyKeys {
  /**
   * Starts as true. Nothing in this class changes it, and reset leaves it as it is.
   */
  public static boolean autoFit = true;
  /**
   * Set to true by initialize only when the fullscreen parameter is exactly "1". openSizeReport
   * skips the browser page while it is true.
   */
  public static boolean fullscreen = false;
  /**
   * Created by initialize and set to null by reset. openSizeReport calls load and then openPage on
   * it, and ScaledImageWidget fetches images through it.
   */
  public static PageLoader pageLoader;
  public static ResourceLoader resourceManager;
  public static Hashtable componentTypes;
  public static Hashtable componentDefaults;
  /**
   * The page that openSizeReport opens, and the number in its size-report URL. reset sets it back
   * to 0.
   */
  public static int pageNumber = 0;
  public static boolean paused = false;
  /**
   * The applet passed to initialize. It is the source of every parameter and of the code base used
   * to resolve URLs. It is null before initialize and after reset.
   */
  public static Start applet = null;
  public static Vector openForms = new Vector();
  /**
   * Maps a dialog key to its open PanelDialog. The dialog adds itself when shown and removes
   * itself during teardown, so a second dialog with the same key replaces the first entry.
   */
  public static Hashtable openDialogs = new Hashtable();
  public static Hashtable namedObjects = new Hashtable();

  public static Hashtable registry = new Hashtable();

  public static boolean debugMode = false;
  /**
   * Set only in debug mode, and only when debug_port is given. Otherwise it stays null even when
   * debugMode is true.
   */
  public static DebugConnection debugConnection = null;
  public static Com comInterface = null;

  /**
   * The table searched by findTableById. Nothing in this class fills it, and reset sets it to
   * null.
   */
  public static PageInfo[] tables;
  public static int version;
  public static Screen project;
  public static Hashtable settings = new Hashtable();
  public static Hashtable extraSettings = new Hashtable();
  public static boolean trimData = false;
  /**
   * Created lazily by getFileChooser. It survives reset, so the same chooser instance is reused
   * across calls.
   */
  private static JFileChooser fileChooser;
  public static Screen currentScreen;
  /**
   * Holds Image.SCALE_SMOOTH in quality mode or Image.SCALE_FAST in speed mode, as set by
   * initialize.
   */
  public static int renderLevel;
  /**
   * The hint table that applyRenderHints installs on a graphics context. Each initialize call
   * builds a fresh table.
   */
  private static Hashtable renderHints;

  /**
   * Milliseconds added to the local clock to get server time. A failed parse leaves it at its
   * previous value, which is 0 if no parse has ever succeeded.
   */
  private static long serverTimeOffset;

  /**
   * Linear search that returns the first entry with a matching id, or null when none matches.
   * tables must already be set, or this throws NullPointerException.
   */
  public static PageInfo findTableById(int id) {

    // Scans from index 0, so with duplicate ids the lowest index wins. An empty array returns
    // null.
    for (int i=0;i<AppState.tables.length;i++) {
      if (AppState.tables[i].tableId==id) return AppState.tables[i];
    }
    return null;
  }

  /**
   * The first call creates the chooser, and every later call returns that same object. Its state
   * therefore carries over from one use to the next.
   */
  public static JFileChooser getFileChooser() {
    if (AppState.fileChooser==null) {
      AppState.fileChooser = new JFileChooser();
    }
    return AppState.fileChooser;
  }

  /**
   * The cast throws ClassCastException for a Graphics that is not a Graphics2D. setRenderingHints
   * replaces every hint already on the context with this table, so initialize must have run first.
   */
  public static Graphics2D applyRenderHints(Graphics graphics) {
    Graphics2D g2d = (Graphics2D)graphics;
    g2d.setRenderingHints(renderHints);
    return g2d;
  }

  /**
   * Example: server_time is 1000 seconds while the local clock reads 1,000,500 ms. The offset is
   * then 1,000,000 - 1,000,500 = -500. A later local time of 1,002,000 ms returns 1,001,500.
   */
  public static long getServerTime() {
    return System.currentTimeMillis() + serverTimeOffset;
  }

  public static void initialize(Start applet) {
    // The look and feel is set first, before any components are created. Any failure is swallowed,
    // so the current look and feel stays.
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e) {
    }

    AppState.applet = applet;
    AppState.pageLoader = new PageLoader();
    AppState.resourceManager = new ResourceLoader();
    // The com_interface parameter is passed through as is, including null when it is absent.
    AppState.comInterface = new Com(applet.getParameter("com_interface"), applet);

    // Only the exact value "1" turns debugging on. debug_port is read only in that case.
    String s = applet.getParameter("debug_mode");
    if (s!=null && s.equals("1")) {
      AppState.debugMode = true;
      if ((s = applet.getParameter("debug_port"))!=null) {
        AppState.debugConnection = new DebugConnection(s);
      }
    }

    // The flag is set before enterFullscreen is called, so it already reads true while that call
    // runs.
    s = applet.getParameter("fullscreen");
    if (s!=null && s.equals("1")) {
      AppState.fullscreen = true;
      applet.enterFullscreen();
    }

    // Builds a new table on each call. renderLevel is the image scaling hint. The quality
    // branch never sets KEY_ANTIALIASING, so shape antialiasing stays at the platform default.
    AppState.renderHints = new Hashtable();
    s = applet.getParameter("render_mode");
    // A missing parameter or any value other than "1" falls through to the speed branch.
    if (s!=null && s.equals("1")) {
      System.out.println("Render mode: quality");
      AppState.renderLevel = Image.SCALE_SMOOTH;
      AppState.renderHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      AppState.renderHints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
      AppState.renderHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      AppState.renderHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
      AppState.renderHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    }
    else {
      System.out.println("Render mode: speed");
      AppState.renderLevel = Image.SCALE_FAST;
      AppState.renderHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
      AppState.renderHints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
      AppState.renderHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      AppState.renderHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
      AppState.renderHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
      AppState.renderHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    }

    // time!
    s = applet.getParameter("server_time");
    try {
      // server_time is in seconds, hence the multiplication by 1000. A missing or non-numeric
      // value throws NumberFormatException, which is caught here. Only a warning is printed and
      // the offset is not touched.
      AppState.serverTimeOffset = Long.parseLong(s) * 1000 - System.currentTimeMillis();
    }
    catch (Exception e) {
      System.out.println("Warning: cannot obtain server time");
    }

    // Maps each property key to its TYPE_ constant from PropertyKeys. The initial capacity is 100.
    // A later put with the same key would replace the earlier type, and a key never put here
    // returns null from get.
    AppState.componentTypes = new Hashtable(100);
    AppState.componentTypes.put(PropertyKeys.ID, PropertyKeys.TYPE_ID);
    AppState.componentTypes.put(PropertyKeys.PARENT_ID, PropertyKeys.TYPE_ID);
    AppState.componentTypes.put(PropertyKeys.NAME, PropertyKeys.TYPE_STRING);
    AppState.componentTypes.put(PropertyKeys.X, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.Y, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.Z_ORDER, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.WIDTH, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.HEIGHT, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.MIN_WIDTH, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.MIN_HEIGHT, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.FLAGS, PropertyKeys.TYPE_LONG);
    AppState.componentTypes.put(PropertyKeys.FOREGROUND, PropertyKeys.TYPE_COLOR);
    AppState.componentTypes.put(PropertyKeys.BACKGROUND, PropertyKeys.TYPE_COLOR);
    AppState.componentTypes.put(PropertyKeys.BORDER_COLOR, PropertyKeys.TYPE_COLOR);
    AppState.componentTypes.put(PropertyKeys.STYLE, PropertyKeys.TYPE_LONG);
    AppState.componentTypes.put(PropertyKeys.TEXT, PropertyKeys.TYPE_STRING);
    AppState.componentTypes.put(PropertyKeys.HORIZONTAL_ALIGNMENT, PropertyKeys.TYPE_LONG);
    AppState.componentTypes.put(PropertyKeys.FONT, PropertyKeys.TYPE_FONT);
    AppState.componentTypes.put(PropertyKeys.BORDER_WIDTH, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.VERTICAL_ALIGNMENT, PropertyKeys.TYPE_LONG);
    AppState.componentTypes.put(PropertyKeys.PADDING, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.GRADIENT, PropertyKeys.TYPE_PAINT);
    AppState.componentTypes.put(PropertyKeys.VISIBLE, PropertyKeys.TYPE_BOOLEAN);
    AppState.componentTypes.put(PropertyKeys.MAX_WIDTH, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.MAX_HEIGHT, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.ROW, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.COLUMN, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.ANCHOR, PropertyKeys.TYPE_LONG);
    AppState.componentTypes.put(PropertyKeys.ROW_SPAN, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.COLUMN_SPAN, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.TOOLTIP, PropertyKeys.TYPE_STRING);
    AppState.componentTypes.put(PropertyKeys.OPACITY, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.ENABLED, PropertyKeys.TYPE_BOOLEAN);
    AppState.componentTypes.put(PropertyKeys.EDITABLE, PropertyKeys.TYPE_BOOLEAN);
    AppState.componentTypes.put(PropertyKeys.FOCUSABLE, PropertyKeys.TYPE_BOOLEAN);
    AppState.componentTypes.put(PropertyKeys.SHADOW_COLOR, PropertyKeys.TYPE_COLOR);
    AppState.componentTypes.put(PropertyKeys.SCALING, PropertyKeys.TYPE_LONG);
    AppState.componentTypes.put(PropertyKeys.BORDER, PropertyKeys.TYPE_BORDER);
    AppState.componentTypes.put(PropertyKeys.MARGIN_TOP, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.MARGIN_LEFT, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.MARGIN_BOTTOM, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.MARGIN_RIGHT, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.SPACING, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.SELECTION_COLOR, PropertyKeys.TYPE_COLOR);
    AppState.componentTypes.put(PropertyKeys.SELECTION_BACKGROUND, PropertyKeys.TYPE_COLOR);
    AppState.componentTypes.put(PropertyKeys.DISABLED_COLOR, PropertyKeys.TYPE_COLOR);
    AppState.componentTypes.put(PropertyKeys.HOVER_COLOR, PropertyKeys.TYPE_COLOR);
    AppState.componentTypes.put(PropertyKeys.HOVER_BACKGROUND, PropertyKeys.TYPE_COLOR);
    AppState.componentTypes.put(PropertyKeys.PRESSED_COLOR, PropertyKeys.TYPE_COLOR);
    AppState.componentTypes.put(PropertyKeys.PRESSED_BACKGROUND, PropertyKeys.TYPE_COLOR);
    AppState.componentTypes.put(PropertyKeys.MAX_LENGTH, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.COLUMNS, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.ROWS, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.SCROLL_SPEED, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.WRAP, PropertyKeys.TYPE_BOOLEAN);
    AppState.componentTypes.put(PropertyKeys.MIN_VALUE, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.FORMAT_PATTERN, PropertyKeys.TYPE_STRING);
    AppState.componentTypes.put(PropertyKeys.MAX_VALUE, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.MULTI_SELECT, PropertyKeys.TYPE_BOOLEAN);
    AppState.componentTypes.put(PropertyKeys.SORTABLE, PropertyKeys.TYPE_BOOLEAN);
    AppState.componentTypes.put(PropertyKeys.RESIZABLE, PropertyKeys.TYPE_BOOLEAN);
    AppState.componentTypes.put(PropertyKeys.AUTO_SCROLL, PropertyKeys.TYPE_BOOLEAN);
    AppState.componentTypes.put(PropertyKeys.SELECTED_INDEX, PropertyKeys.TYPE_LONG);
    AppState.componentTypes.put(PropertyKeys.VALUE, PropertyKeys.TYPE_LONG);
    AppState.componentTypes.put(PropertyKeys.IMAGE_PATH, PropertyKeys.TYPE_STRING);
    AppState.componentTypes.put(PropertyKeys.SCALE_IMAGE, PropertyKeys.TYPE_BOOLEAN);
    AppState.componentTypes.put(PropertyKeys.TARGET_ID, PropertyKeys.TYPE_ID);
    AppState.componentTypes.put(PropertyKeys.GRID_COLOR, PropertyKeys.TYPE_COLOR);
    AppState.componentTypes.put(PropertyKeys.HEADER_COLOR, PropertyKeys.TYPE_COLOR);
    AppState.componentTypes.put(PropertyKeys.HEADER_BACKGROUND, PropertyKeys.TYPE_COLOR);
    AppState.componentTypes.put(PropertyKeys.ICON, PropertyKeys.TYPE_ICON);
    AppState.componentTypes.put(PropertyKeys.ACTION, PropertyKeys.TYPE_STRING);
    AppState.componentTypes.put(PropertyKeys.GROUP, PropertyKeys.TYPE_STRING);
    AppState.componentTypes.put(PropertyKeys.ICON_GAP, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.SELECTED, PropertyKeys.TYPE_BOOLEAN);
    AppState.componentTypes.put(PropertyKeys.BLOCK_INCREMENT, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.TABLE_DATA, PropertyKeys.TYPE_TABLE);
    AppState.componentTypes.put(PropertyKeys.SHOW_GRID, PropertyKeys.TYPE_BOOLEAN);
    AppState.componentTypes.put(PropertyKeys.HEADER_TEXT, PropertyKeys.TYPE_STRING);
    AppState.componentTypes.put(PropertyKeys.SHOW_HEADER, PropertyKeys.TYPE_BOOLEAN);
    AppState.componentTypes.put(PropertyKeys.CURSOR, PropertyKeys.TYPE_CURSOR);
    AppState.componentTypes.put(PropertyKeys.LINK, PropertyKeys.TYPE_STRING);
    AppState.componentTypes.put(PropertyKeys.TARGET_FRAME, PropertyKeys.TYPE_STRING);
    AppState.componentTypes.put(PropertyKeys.TEXT_ALIGNMENT, PropertyKeys.TYPE_ALIGNMENT);
    AppState.componentTypes.put(PropertyKeys.INSETS, PropertyKeys.TYPE_INSETS);
    AppState.componentTypes.put(PropertyKeys.ARC_WIDTH, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.ARC_HEIGHT, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.START_TIME, PropertyKeys.TYPE_LONG);
    AppState.componentTypes.put(PropertyKeys.END_TIME, PropertyKeys.TYPE_LONG);
    AppState.componentTypes.put(PropertyKeys.LAYOUT, PropertyKeys.TYPE_LAYOUT);
    AppState.componentTypes.put(PropertyKeys.H_GAP, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.V_GAP, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.DATA_FIELD, PropertyKeys.TYPE_STRING);
    AppState.componentTypes.put(PropertyKeys.SCRIPT, PropertyKeys.TYPE_SCRIPT);
    AppState.componentTypes.put(PropertyKeys.CHECKED, PropertyKeys.TYPE_BOOLEAN);
    AppState.componentTypes.put(PropertyKeys.LINE_WIDTH, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.BACKGROUND_IMAGE, PropertyKeys.TYPE_IMAGE);
    AppState.componentTypes.put(PropertyKeys.DELAY, PropertyKeys.TYPE_LONG);
    AppState.componentTypes.put(PropertyKeys.ORIENTATION, PropertyKeys.TYPE_INT);
    AppState.componentTypes.put(PropertyKeys.NUMBER_FORMAT, PropertyKeys.TYPE_NUMBER_FORMAT);
    AppState.componentTypes.put(PropertyKeys.TAB_PLACEMENT, PropertyKeys.TYPE_TAB_PLACEMENT);
    AppState.componentTypes.put(PropertyKeys.TITLE, PropertyKeys.TYPE_STRING);
    AppState.componentTypes.put(PropertyKeys.SELECTION_MODE, PropertyKeys.TYPE_SELECTION_MODE);
    AppState.componentTypes.put(PropertyKeys.INPUT_MASK, PropertyKeys.TYPE_STRING);
    AppState.componentTypes.put(PropertyKeys.DEFAULT_TEXT, PropertyKeys.TYPE_STRING);
    AppState.componentTypes.put(PropertyKeys.LIST_SELECTION, PropertyKeys.TYPE_SELECTION_MODE);
    AppState.componentTypes.put(PropertyKeys.BACKGROUND_PAINT, PropertyKeys.TYPE_PAINT);
    AppState.componentTypes.put(PropertyKeys.OPAQUE, PropertyKeys.TYPE_BOOLEAN);
    AppState.componentTypes.put(PropertyKeys.DATA_SOURCE, PropertyKeys.TYPE_DATA_SOURCE);
    AppState.componentTypes.put(PropertyKeys.VALIDATOR, PropertyKeys.TYPE_VALIDATOR);
    AppState.componentTypes.put(PropertyKeys.STYLE_CLASS, PropertyKeys.TYPE_STRING);
    AppState.componentTypes.put(PropertyKeys.DESCRIPTION, PropertyKeys.TYPE_STRING);
    AppState.componentTypes.put(PropertyKeys.COMMENT, PropertyKeys.TYPE_STRING);
    AppState.componentTypes.put(PropertyKeys.SOURCE_ID, PropertyKeys.TYPE_ID);

    // parametrar defaults
    AppState.componentDefaults = new Hashtable(100);
    AppState.componentDefaults.put(PropertyKeys.X, DataType.ofLong());
    AppState.componentDefaults.put(PropertyKeys.Y, DataType.ofLong());
    AppState.componentDefaults.put(PropertyKeys.WIDTH, DataType.ofLong());
    AppState.componentDefaults.put(PropertyKeys.HEIGHT, DataType.ofLong());
    AppState.componentDefaults.put(PropertyKeys.FLAGS, DataType.ofLong());
    AppState.componentDefaults.put(PropertyKeys.FOREGROUND, new DataType((byte)0, (byte)2));
    AppState.componentDefaults.put(PropertyKeys.BACKGROUND, new DataType((byte)0, (byte)2));
    AppState.componentDefaults.put(PropertyKeys.BORDER_COLOR, new DataType((byte)0, (byte)2));
    AppState.componentDefaults.put(PropertyKeys.STYLE, DataType.ofLong());
    AppState.componentDefaults.put(PropertyKeys.TEXT, DataType.ofString());
    AppState.componentDefaults.put(PropertyKeys.HORIZONTAL_ALIGNMENT, DataType.ofLong());
    AppState.componentDefaults.put(PropertyKeys.FONT, new DataType((byte)0, (byte)5));
    AppState.componentDefaults.put(PropertyKeys.BORDER_WIDTH, DataType.ofLong());
    AppState.componentDefaults.put(PropertyKeys.VERTICAL_ALIGNMENT, DataType.ofLong());
    AppState.componentDefaults.put(PropertyKeys.PADDING, DataType.ofLong());
    AppState.componentDefaults.put(PropertyKeys.GRADIENT, new DataType((byte)0, (byte)2));
    AppState.componentDefaults.put(PropertyKeys.SELECTION_COLOR, new DataType((byte)0, (byte)2));
    AppState.componentDefaults.put(PropertyKeys.SELECTION_BACKGROUND, new DataType((byte)0, (byte)2));
    AppState.componentDefaults.put(PropertyKeys.DISABLED_COLOR, new DataType((byte)0, (byte)2));
    AppState.componentDefaults.put(PropertyKeys.HOVER_COLOR, new DataType((byte)0, (byte)2));
    AppState.componentDefaults.put(PropertyKeys.HOVER_BACKGROUND, new DataType((byte)0, (byte)2));
    AppState.componentDefaults.put(PropertyKeys.PRESSED_COLOR, new DataType((byte)0, (byte)2));
    AppState.componentDefaults.put(PropertyKeys.PRESSED_BACKGROUND, new DataType((byte)0, (byte)2));
    AppState.componentDefaults.put(PropertyKeys.MAX_LENGTH, DataType.ofLong());
    AppState.componentDefaults.put(PropertyKeys.GRID_COLOR, new DataType((byte)0, (byte)2));
    AppState.componentDefaults.put(PropertyKeys.HEADER_COLOR, new DataType((byte)0, (byte)2));
    AppState.componentDefaults.put(PropertyKeys.HEADER_BACKGROUND, new DataType((byte)0, (byte)2));
    AppState.componentDefaults.put(PropertyKeys.ACTION, DataType.ofString());
    AppState.componentDefaults.put(PropertyKeys.TABLE_DATA, new DataType((byte)0, (byte)6));
    AppState.componentDefaults.put(PropertyKeys.LINK, DataType.ofString());
    AppState.componentDefaults.put(PropertyKeys.TARGET_FRAME, DataType.ofString());
    AppState.componentDefaults.put(PropertyKeys.DATA_FIELD, DataType.ofString());
    AppState.componentDefaults.put(PropertyKeys.CHECKED, DataType.ofBoolean());
  }

  /**
   * Loads the pages, then opens the current page with false as the second argument. Outside
   * fullscreen it asks the applet context to show the page's size report in the target frame
   * "his". Example: pageNumber 3 gives scripts/3_size.html relative to the code base. URL or
   * display errors are printed rather than thrown. pageLoader and applet must be set, or this
   * throws NullPointerException.
   */
  public static void openSizeReport() {
    AppState.pageLoader.load();
    AppState.pageLoader.openPage(AppState.pageNumber, false);
    if (!AppState.fullscreen) {
      try {
        URL url = new URL(AppState.applet.getCodeBase(), new StringBuffer().append("scripts/").append(AppState.pageNumber).append("_size.html").toString());
        AppState.applet.getAppletContext().showDocument(url, "his");
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Collections are replaced with new empty instances rather than cleared, so code still holding
   * the old instances keeps their contents. Afterwards findTableById and openSizeReport throw
   * NullPointerException until tables, pageLoader and applet are set again.
   */
  public static void reset() {
    pageLoader = null;
    resourceManager = null;
    componentTypes = null;
    componentDefaults = null;
    pageNumber = 0;
    applet = null;
    openForms = new Vector();
    openDialogs = new Hashtable();
    namedObjects = new Hashtable();
    registry = new Hashtable();
    debugConnection = null;
    comInterface = null;
    tables = null;
  }
}
