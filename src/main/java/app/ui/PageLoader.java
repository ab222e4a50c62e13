/*
 * Loads a published application's description from a gzip-compressed data file at the applet's
 * code base and builds its pages from that description. load() reads one fixed sequence of records
 * into fields and AppState: the page table, script entries, shared templates, the project screen,
 * tables, settings, per-kind property defaults and table column infos. showPage later reads one
 * page file, turns its models into widgets through createWidget, fits in copies of templates and
 * places the result on the applet or in a frame or dialog. The remaining methods serve pages while
 * they run: fetching images through a per-URL cache, opening links and mail, submitting and
 * resetting forms, and copying field values to and from table rows. The page and script arrays are
 * filled only by load, so load has to run before any page lookup.
 */
package app.ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import xdev.ID;
import xdev2.PageInfo;

public class PageLoader implements PropertyKeys {
   /**
    * Parallel arrays with one slot per script entry: the page the script belongs to, its name in
    * the form pageId_number, whether it opens on every page, and whether its open script has
    * already been shown.
    */
   protected int[] scriptPageIds;
   protected String[] scriptNames;
   protected boolean[] scriptAlwaysOpen;
   protected boolean[] scriptOpen;
   /**
    * templateIds[i] is the number of the model set held in templates[i]. addTemplate searches this
    * array for the template number of a type-16 model to find the row it copies.
    */
   protected short[] templateIds;
   protected ComponentModel[][] templates;
   /**
    * Parallel arrays with one slot per page. showPage, idOfName and getPageName search them
    * linearly and use the first match.
    */
   public int[] pageIds;
   protected String[] pageNames;
   protected String[] pageFiles;
   /**
    * Maps a kind number (Integer) to a Hashtable that maps a property key (Integer) to that kind's
    * default value. createWidget applies these defaults before it builds a widget.
    */
   protected Hashtable kindDefaults;
   /**
    * Maps a table name to a Hashtable that maps a column name to a Vector of ColumnInfo, filled by
    * the last section of load.
    */
   protected Hashtable tableColumns;
   /**
    * Maps an image URL to the Image fetched for it. fetchImage fills it, and releaseImage removes
    * one entry at a time.
    */
   private Hashtable imageCache = new Hashtable();
   /**
    * Shared by every instance. It maps single-character strings to the text that escape writes in
    * their place.
    */
   static Hashtable escapeMap = new Hashtable();

   static {
      escapeMap.put("\n", "%0A");
      escapeMap.put("\r", "%0D");
      escapeMap.put(" ", "%20");
      escapeMap.put("\"", "%22");
      // The single quote gets a backslash escape rather than a percent code, unlike every other
      // entry.
      escapeMap.put("\'", "\\\'");
      escapeMap.put("!", "%21");
      escapeMap.put("#", "%23");
      // Because escape works on the source text one character at a time, a "%" already in the
      // input is escaped as well, so "a%20b" becomes "a%2520b".
      escapeMap.put("%", "%25");
      escapeMap.put("&", "%26");
      escapeMap.put("*", "%2A");
      escapeMap.put("/", "%2F");
      escapeMap.put("?", "%3F");
      // These accented letters map to single-byte percent escapes, so escape("Köln") gives
      // "K%F6ln".
      escapeMap.put("\u00c4", "%C4");
      escapeMap.put("\u00d6", "%D6");
      escapeMap.put("\u00dc", "%DC");
      escapeMap.put("\u00df", "%DF");
      escapeMap.put("\u00e4", "%E4");
      escapeMap.put("\u00f6", "%F6");
      escapeMap.put("\u00fc", "%FC");
   }

   /**
    * Each read consumes the next bytes of the stream, so the record order below has to match the
    * writer exactly. A field read out of order shifts every later value. An exception in the first
    * block is printed, and the column section is still attempted on the same stream.
    */
   public void load() {
      DataInputStream stream = null;

      try {
         // openStream wraps the connection in a GZIPInputStream, so pub.dat is read as
         // gzip-compressed data.
         stream = this.openStream(new URL(AppState.applet.getCodeBase(), "pub.dat"));
         AppState.version = stream.readInt();
         // Each page record is an int id, a UTF name and a UTF file name, repeated pageCount
         // times.
         int pageCount = stream.readInt();
         this.pageIds = new int[pageCount];
         this.pageNames = new String[pageCount];
         this.pageFiles = new String[pageCount];

         for(int i = 0; i < pageCount; ++i) {
            this.pageIds[i] = stream.readInt();
            this.pageNames[i] = stream.readUTF();
            this.pageFiles[i] = stream.readUTF();
         }

         int scriptCount = stream.readInt();
         this.scriptPageIds = new int[scriptCount];
         this.scriptNames = new String[scriptCount];
         this.scriptAlwaysOpen = new boolean[scriptCount];
         this.scriptOpen = new boolean[scriptCount];

         for(int i = 0; i < scriptCount; ++i) {
            this.scriptPageIds[i] = stream.readInt();
            int number = stream.readInt();
            // This UTF string is read only to move the stream forward, and its value is not kept.
            stream.readUTF();
            this.scriptAlwaysOpen[i] = stream.readBoolean();
            // For example, page 3 and number 2 give "3_2", which showPage turns into
            // scripts/open_3_2.htm and scripts/close_3_2.htm.
            this.scriptNames[i] = this.scriptPageIds[i] + "_" + number;
            // Every script starts closed, so the first page shown in the applet opens the scripts
            // it needs.
            this.scriptOpen[i] = false;
         }

         int templateCount = stream.readInt();
         this.templateIds = new short[templateCount];
         // The zero-length inner arrays are placeholders that readModels replaces one row at a
         // time.
         this.templates = new ComponentModel[templateCount][0];

         for(int i = 0; i < templateCount; ++i) {
            this.templateIds[i] = stream.readShort();
            this.templates[i] = this.readModels(stream);
            int length = this.templates[i].length;

            // A model whose idRefKey holds a non-empty id refers to another model in the same
            // template. That target is marked shared, takes the NAME of the model that refers to
            // it and stops auto refresh, and the referring model keeps it in linked. showPage does
            // the same for page models.
            for(int j = 0; j < length; ++j) {
               if(this.templates[i][j].hasProperty(PropertyKeys.idRefKey)) {
                  ID id = this.templates[i][j].getId(PropertyKeys.idRefKey);
                  if(!id.isEmpty()) {
                     ComponentModel linked = this.findItem(this.templates[i], id);
                     if(linked != null) {
                        linked.shared = true;
                        linked.setValue(PropertyKeys.NAME, this.templates[i][j].getString(PropertyKeys.NAME));
                        linked.setAutoRefresh(false);
                        this.templates[i][j].linked = linked;
                     }
                  }
               }
            }
         }

         // The Screen constructor reads the project section directly from the stream, so it has to
         // come right after the templates.
         AppState.project = new Screen(stream, null);
         int tableCount = stream.readInt();
         AppState.tables = new PageInfo[tableCount];

         for(int i = 0; i < tableCount; ++i) {
            AppState.tables[i] = new PageInfo(stream);
         }

         int settingCount = stream.readInt();

         for(int i = 0; i < settingCount; ++i) {
            AppState.settings.put(stream.readUTF(), stream.readUTF());
         }

         // A value of "1" turns trimData on, and any other value turns it off. When the key is
         // absent, trimData keeps its earlier value.
         if(AppState.settings.containsKey("trim_data")) {
            AppState.trimData = AppState.settings.get("trim_data").equals("1");
         }

         int kindCount = stream.readInt();
         this.kindDefaults = new Hashtable(Math.max(1, kindCount));

         // Each kind record is an int kind, a UTF name that is skipped, and a list of key/value
         // pairs. Each value is read by ComponentModel.read, which is given its key.
         for(int i = 0; i < kindCount; ++i) {
            int kind = stream.readInt();
            stream.readUTF();
            int valueCount = stream.readInt();
            Hashtable values = new Hashtable();

            for(int j = 0; j < valueCount; ++j) {
               Integer key = new Integer(stream.readInt());
               values.put(key, ComponentModel.read(stream, key, null));
            }

            this.kindDefaults.put(new Integer(kind), values);
         }

         // A leading boolean says whether an extra-settings block follows, so files without that
         // block still end cleanly here.
         if(stream.readBoolean()) {
            int extraCount = stream.readInt();

            for(int i = 0; i < extraCount; ++i) {
               AppState.extraSettings.put(stream.readUTF(), stream.readUTF());
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      // Created outside the try, so tableColumns is non-null even when the first section failed.
      this.tableColumns = new Hashtable();

      try {
         // The column section holds a table count, then for each table a UTF name and a column
         // count, then for each column a UTF name, an info count and that many ColumnInfo records.
         int tableCount = stream.readInt();

         for(int i = 0; i < tableCount; ++i) {
            String table = stream.readUTF();
            Hashtable columns = new Hashtable();
            int columnCount = stream.readInt();

            for(int j = 0; j < columnCount; ++j) {
               String column = stream.readUTF();
               int infoCount = stream.readInt();
               Vector infos = new Vector();

               for(int k = 0; k < infoCount; ++k) {
                  infos.addElement(new ColumnInfo(stream));
               }

               columns.put(column, infos);
            }

            this.tableColumns.put(table, columns);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      try {
         // A failure while closing is ignored, because everything needed has already been read.
         stream.close();
      } catch (Exception ex) {
         ;
      }

      // Starts the resource manager with the script of the project's first binding once all pages
      // and settings are known.
      AppState.resourceManager.load(AppState.project.bindings[0].script, null, null);
   }

   /**
    * Reads an int count and then that many ComponentModel records, in order. Calls are
    * synchronized on this loader, so page workers running at the same time read their models one
    * after another.
    */
   public synchronized ComponentModel[] readModels(DataInput input) throws IOException {
      int count = input.readInt();
      ComponentModel[] models = new ComponentModel[count];

      for(int i = 0; i < count; ++i) {
         models[i] = new ComponentModel(input);
      }

      return models;
   }

   /**
    * Mode 0 shows the page in the applet itself, with no window style, window key or owner.
    */
   public void openPage(int pageId, boolean async) {
      this.showPage(pageId, (byte)0, (byte)0, null, null, false, async);
   }

   /**
    * Mode 0 replaces the applet's current page, mode 1 opens the page in a PageFrame and mode 2
    * opens it in a PanelDialog. With async the work runs on a new thread. Otherwise it runs on the
    * caller's thread before the method returns.
    */
   public void showPage(int pageId, byte mode, byte windowStyle, String windowKey, String ownerKey, boolean modal, boolean async) {
      if(mode == 0) {
         // The applet's pageId is recorded before the worker starts, so a repeated request for the
         // page being shown, even one still loading, returns at once.
         if(AppState.applet.pageId == pageId) {
            return;
         }

         AppState.applet.pageId = (short)pageId;
      }

      Thread worker = new Thread() {
         public void run() {
            Form form = null;

            try {
               String file = null;

               // A linear search maps the page id to its file name. An unknown id ends the worker
               // without showing anything.
               for(int i = 0; i < PageLoader.this.pageIds.length; ++i) {
                  if(PageLoader.this.pageIds[i] == pageId) {
                     file = PageLoader.this.pageFiles[i];
                     break;
                  }
               }

               if(file == null) {
                  return;
               }

               URL url = new URL(AppState.applet.getCodeBase(), "pages/" + file);
               DataInputStream stream = PageLoader.this.openStream(url);
               ComponentModel[] models;
               // The finally block closes the stream even when reading the models fails.
               try {
                  models = PageLoader.this.readModels(stream);
               } finally {
                  stream.close();
               }
               // A page file without models ends the worker early. form is still null, so the
               // closing repaint and cursor reset after the try are skipped.
               if(models == null || models.length <= 0) {
                  return;
               }

               Vector templateWidgets = new Vector();

               // Links models that refer to each other, the same way load does for templates,
               // before any widget is built.
               for(int i = 0; i < models.length; ++i) {
                  if(models[i].hasProperty(PropertyKeys.idRefKey)) {
                     ID id = models[i].getId(PropertyKeys.idRefKey);
                     if(!id.isEmpty()) {
                        ComponentModel linked = PageLoader.this.findItem(models, id);
                        if(linked != null) {
                           linked.shared = true;
                           linked.setValue(PropertyKeys.NAME, models[i].getString(PropertyKeys.NAME));
                           linked.setAutoRefresh(false);
                           models[i].linked = linked;
                        }
                     }
                  }
               }

               // models[0] is the page root. It becomes the Form and is the first entry in list,
               // so later findParent calls can resolve to it.
               ComponentList list = new ComponentList();
               form = new Form(models[0], list);
               list.add(form);
               final Form shown = form;
               if(mode == 0) {
                  // The old page is taken off and released where it is painted, on the event thread.
                  PageLoader.onEventThread(new Runnable() {
                     public void run() {
                        AppState.applet.clearPage();
                        AppState.applet.showForm(shown);
                     }
                  });
               } else {
                  // Swing wants its windows made, placed and shown on the event thread.
                  PageLoader.onEventThread(new Runnable() {
                     public void run() {
                        WindowHost window = null;
                        if(mode == 1) {
                           window = new PageFrame(models[0].getString(PropertyKeys.TITLE), windowKey, windowStyle);
                        } else if(mode == 2) {
                           Object owner;
                           // The dialog's owner is the open dialog stored under ownerKey when that
                           // is a Frame. Otherwise it is a new, never-shown Frame.
                           if(AppState.openDialogs.containsKey(ownerKey)) {
                              owner = AppState.openDialogs.get(ownerKey);
                           } else {
                              owner = new Frame();
                           }

                           if(!(owner instanceof Frame)) {
                              owner = new Frame();
                           }

                           window = new PanelDialog((Frame)owner, models[0].getString(PropertyKeys.TITLE), modal, windowKey, windowStyle);
                        }

                        window.showPage(shown);
                        window.pack();
                        Dimension size = window.getSize();
                        // The packed size is clipped to the screen and then centred. For example,
                        // 1200x900 on a 1024x768 screen is placed at 0,0 with size 1024x768, and
                        // 400x300 is placed at 312,234.
                        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                        size.width = Math.min(size.width, screenSize.width);
                        size.height = Math.min(size.height, screenSize.height);
                        window.setBounds((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2, size.width, size.height);
                        window.setVisible(true);
                     }
                  });
               }

               models[0].setActive(false);
               models[0].refresh();
               Vector gridChildren = new Vector();

               // Index 0 is skipped because the root is already the Form. createWidget returns
               // null for unknown types, and those models get no widget.
               for(int i = 1; i < models.length; ++i) {
                  BaseComponent widget = PageLoader.this.createWidget(models[i]);
                  if(widget != null) {
                     list.add(widget);
                     // When an ancestor is a grid (type 18), the model is handed to that grid as
                     // an item model instead of being placed as a child, and its widget is noted
                     // for removal from list.
                     BaseComponent grid = this.findGrid(list.getModels(), models[i].getId(PropertyKeys.PARENT_ID));
                     if(grid != null) {
                        ((ScrollGridPanel)grid).addItemModel(models[i]);
                        models[i].dirty = false;
                        gridChildren.addElement(widget);
                     } else {
                        BaseComponent parent = list.findParent(models[i]).component;
                        byte type = models[i].getId(PropertyKeys.ID).type;
                        // Joining the load thread makes the widget's content ready before the
                        // widget is attached to its parent.
                        Thread loading = models[i].loader.loadAsync(0, null, true);
                        if(loading != null) {
                           loading.join();
                        }

                        // A type-15 widget is added to its DragListener parent as a Cell at
                        // CELL_POSITION. A type-14 widget is added to its SlideShow parent as a
                        // panel. Any other widget is added as a child, and a type-16 widget then
                        // also receives copies of its template.
                        if(type == 15) {
                           ((DragListener)parent).addCell((Cell)widget, models[i].getInt(PropertyKeys.CELL_POSITION));
                        } else if(type == 14) {
                           ((SlideShow)parent).addPanel((ContentPanel)widget);
                        } else {
                           parent.addChild(widget);
                           if(type == 16) {
                              this.addTemplate(models[i].getId(PropertyKeys.ID).template, widget, form, templateWidgets);
                           }
                        }

                        models[i].setActive(false);
                        widget.refreshState();
                        if(widget.translucent) {
                           widget.repaint();
                        }
                     }
                  }
               }

               // Grid children stay in list until the loop ends, so models nested under them can
               // still walk their parent chain up to the grid.
               for(int i = 0; i < gridChildren.size(); ++i) {
                  list.remove((BaseComponent)gridChildren.elementAt(i));
               }

               if(mode == 0) {
                  for(int i = 0; i < PageLoader.this.scriptNames.length; ++i) {
                     // A script opens when it is always-open or belongs to this page and is not
                     // yet open. It closes when it is not always-open, belongs to another page and
                     // is open. For example, script "3_2" opens on page 3, and a later move to
                     // page 5 shows close_3_2.htm.
                     if((PageLoader.this.scriptAlwaysOpen[i] || PageLoader.this.scriptPageIds[i] == pageId) && !PageLoader.this.scriptOpen[i]) {
                        PageLoader.this.openUrl("scripts/open_" + PageLoader.this.scriptNames[i] + ".htm", PageLoader.this.scriptNames[i]);
                        PageLoader.this.scriptOpen[i] = true;
                     } else if(!PageLoader.this.scriptAlwaysOpen[i] && PageLoader.this.scriptPageIds[i] != pageId && PageLoader.this.scriptOpen[i]) {
                        PageLoader.this.openUrl("scripts/close_" + PageLoader.this.scriptNames[i] + ".htm", PageLoader.this.scriptNames[i]);
                        PageLoader.this.scriptOpen[i] = false;
                     }
                  }
               }

               // The root model is set as its own owner.
               models[0].setOwner(models[0]);

               // This second pass runs after every widget is in place. Each ready model with a
               // component reloads first if it is dirty and a loader exists, and then applies its
               // values.
               for(int i = 0; i < models.length; ++i) {
                  if(models[i].ready && models[i].component != null) {
                     if(models[i].dirty && models[i].loader != null) {
                        models[i].loader.reload();
                     }

                     models[i].apply();
                  }
               }

               // Template widgets are not in models, so they get the same reload-and-apply pass
               // separately.
               for(int i = 0; i < templateWidgets.size(); ++i) {
                  BaseComponent widget = (BaseComponent)templateWidgets.elementAt(i);
                  if(widget.model.ready && widget.model.dirty && widget.model.loader != null) {
                     widget.model.loader.reload();
                  }

                  widget.model.apply();
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            // This cleanup runs even after an exception. It clears busy, which openPageById checks
            // before opening another page, and restores the host's default cursor.
            if(form != null) {
               form.repaint();
               form.busy = false;
               if(form.host != null) {
                  form.host.setCursor(form.host.defaultCursor);
               }
            }

         }

         // Each placement uses copy(-1) to get its own copies of the template's models, so the
         // shared rows in templates stay unchanged. The widgets it creates are added to created,
         // so showPage can apply them later.
         synchronized void addTemplate(int templateId, BaseComponent container, Form form, Vector created) {
            try {
               int count = PageLoader.this.templateIds.length;
               int index = -1;

               for(int i = 0; i < count; ++i) {
                  if(PageLoader.this.templateIds[i] == templateId) {
                     index = i;
                     break;
                  }
               }

               int length = PageLoader.this.templates[index].length;
               ComponentModel[] models = new ComponentModel[length];

               for(int i = 0; i < length; ++i) {
                  models[i] = PageLoader.this.templates[index][i].copy(-1);
               }

               for(int i = 0; i < length; ++i) {
                  if(models[i].linked != null) {
                     // The copied link still points into the shared template. Looking up the same
                     // ID in the copied set moves it to the matching copy.
                     models[i].linked = PageLoader.this.findItem(models, models[i].linked.getId(PropertyKeys.ID));
                  }

                  BaseComponent widget = PageLoader.this.createWidget(models[i]);
                  if(widget != null) {
                     created.addElement(widget);
                     BaseComponent grid = this.findGrid(models, models[i].getId(PropertyKeys.PARENT_ID));
                     if(grid != null) {
                        ((ScrollGridPanel)grid).addItemModel(models[i]);
                        models[i].dirty = false;
                     } else {
                        // Each template widget is registered with the form's component list, so
                        // later lookups by id on the page can find it.
                        form.components.add(widget);
                        if(models[i].shared) {
                           widget.setVisible(false);
                        }

                        BaseComponent parent;
                        byte parentType = models[i].getId(PropertyKeys.PARENT_ID).type;
                        // A model whose parent type is 20 or 16 is placed directly in the
                        // container widget. Any other model finds its parent among the form's
                        // components.
                        if(parentType != 20 && parentType != 16) {
                           parent = form.components.findParent(models[i]).component;
                        } else {
                           parent = container;
                        }

                        if(parent != null) {
                           byte type = models[i].getId(PropertyKeys.ID).type;
                           if(models[i].shared) {
                              widget.setVisible(false);
                           }

                           Thread loading = models[i].loader.loadAsync(0, null, true);
                           if(loading != null) {
                              loading.join();
                           }

                           if(type == 15) {
                              ((DragListener)parent).addCell((Cell)widget, models[i].getInt(PropertyKeys.CELL_POSITION));
                           } else if(type == 14) {
                              ((SlideShow)parent).addPanel((ContentPanel)widget);
                           } else {
                              parent.addChild(widget);
                           }

                           models[i].setActive(false);
                           widget.refreshState();
                           if(widget.translucent) {
                              widget.repaint();
                           }
                        }
                     }
                  }
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

         }

         // Walks up the parent chain until a grid panel (type 18) is found.
         synchronized BaseComponent findGrid(ComponentModel[] models, ID id) {
            ComponentModel model = PageLoader.this.findItem(models, id);
            // Each recursive step looks up the parent id again. A chain that ends without a
            // type-18 model returns null.
            return model == null?null:(model.getId(PropertyKeys.ID).type == 18?model.component:this.findGrid(models, model.getId(PropertyKeys.PARENT_ID)));
         }
      };
      if(async) {
         // As a daemon, the worker does not keep the JVM alive.
         worker.setPriority(Thread.MAX_PRIORITY);
         // Maximum priority lets the page build ahead of other application threads.
         worker.setDaemon(true);
         worker.start();
      } else {
         // When the call is synchronous, onEventThread runs its work inline if the caller is
         // already the event thread.
         worker.run();
      }

   }

   /**
    * Compares each model's ID with equals and returns the first match, or null when there is none
    * or the array is empty.
    */
   private ComponentModel findItem(ComponentModel[] models, ID id) {
      for(int i = 0; i < models.length; ++i) {
         if(models[i].getId(PropertyKeys.ID).equals(id)) {
            return models[i];
         }
      }

      return null;
   }

   /**
    * Caches are allowed on the connection, and the gzip stream uses a 4096-byte buffer. The caller
    * closes the returned stream.
    */
   public DataInputStream openStream(URL url) throws Exception {
      URLConnection connection = url.openConnection();
      connection.setUseCaches(true);
      GZIPInputStream stream = new GZIPInputStream(connection.getInputStream(), 4096);
      return new DataInputStream(stream);
   }

   /**
    * Kind defaults overwrite only properties the model already has. The widget class is then
    * chosen by the model's type. Types not listed, such as 19 or 20, give null.
    */
   public BaseComponent createWidget(ComponentModel model) {
      if(model.hasProperty(PropertyKeys.kindKey)) {
         Object defaults = this.kindDefaults.get(new Integer(model.getInt(PropertyKeys.kindKey)));
         if(defaults != null) {
            Hashtable values = (Hashtable)defaults;
            Enumeration keys = values.keys();

            while(keys.hasMoreElements()) {
               Object key = keys.nextElement();
               if(model.hasProperty(key)) {
                  // Each default is resolved through the component type registered for its key, in
                  // the context of this model.
                  model.setValue(key, ComponentModel.resolveValue(AppState.componentTypes.get(key), values.get(key), -1, model));
               }
            }
         }
      }

      BaseComponent widget = null;
      switch(model.getId(PropertyKeys.ID).type) {
      case 1:
      case 14:
      case 16:
      case 17:
         widget = new ContentPanel(model);
         break;
      case 2:
         widget = new ScrollPanel(model);
         break;
      case 3:
      case 15:
         widget = new Cell(model);
         break;
      case 4:
         widget = new SlideShow(model);
         break;
      case 5:
         widget = new ToggleField(model);
         break;
      case 6:
         widget = new ImageSlot(model);
         break;
      case 7:
         widget = new DragListener(model);
         break;
      case 8:
         widget = new TextFieldView(model);
         break;
      case 9:
         widget = new TextAreaView(model);
         break;
      case 10:
      case 11:
         widget = new ComboBoxView(model);
         break;
      case 12:
         widget = new RadioButtonView(model);
         break;
      case 13:
         widget = new CheckBoxView(model);
         break;
      case 18:
         widget = new ScrollGridPanel(model);
         break;
      case 21:
         widget = new ScaledImageWidget(model);
      }

      return widget;
   }

   /**
    * Only the file name of path is kept, and it is looked up under media/ at the code base. Any
    * failure is printed and gives null.
    */
   public BufferedImage loadImage(String path, Component component) {
      BufferedImage result = null;

      try {
         URL url = this.resolveUrl(this.fileName(path), true);
         Image image = this.fetchImage(url, component);
         result = this.toBufferedImage(image);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return result;
   }

   /**
    * The last "/" wins. "\\" is used only when no "/" exists. For example, "img/a b.png" gives "a
    * b.png", "C:\\x\\y.gif" gives "y.gif" and "x/y\\z.png" gives "y\\z.png".
    */
   public String fileName(String path) {
      String name = new String(path);
      int index = name.lastIndexOf("/");
      if(index < 0) {
         index = name.lastIndexOf("\\");
      }

      if(index >= 0) {
         name = name.substring(index + 1);
      }

      return name;
   }

   /**
    * Copies the image into a new image made for the applet's screen, so callers get a
    * BufferedImage they can draw on or read pixels from.
    */
   public BufferedImage toBufferedImage(Image image) {
      BufferedImage result = null;
      if(image != null) {
         int width = image.getWidth(null);
         int height = image.getHeight(null);
         if(width > 0 && height > 0) {
            // A translucent image keeps alpha. Sizes that are not yet known are
            // reported as -1, so an image that is not loaded gives null.
            result = AppState.applet.getGraphicsConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
            Graphics graphics = result.createGraphics();
            graphics.drawImage(image, 0, 0, null);
            graphics.dispose();
         }
      }

      return result;
   }

   public URL resolveUrl(String path, boolean media) throws MalformedURLException {
      String encoded = path.replaceAll(" ", "%20");
      if(encoded.startsWith("http://")) {
         return new URL(encoded);
      } else {
         String base = AppState.applet.getCodeBase().toExternalForm();
         if(!base.endsWith("/")) {
            base = base + "/";
         }

         if(media) {
            base = base + "media/";
         }

         base = base + encoded;
         return new URL(base);
      }
   }

   /**
    * A cached URL returns at once. Otherwise the applet context fetches the image, and a
    * MediaTracker on component blocks until loading ends. An interrupted wait is ignored, and the
    * image is cached after the wait either way.
    */
   public Image fetchImage(URL url, Component component) {
      if(this.imageCache.containsKey(url)) {
         return (Image)this.imageCache.get(url);
      } else {
         Image image = AppState.applet.getAppletContext().getImage(url);
         if(image != null) {
            MediaTracker tracker = new MediaTracker(component);
            tracker.addImage(image, 0);

            try {
               tracker.waitForID(0);
            } catch (Exception ex) {
               ;
            }

            tracker.removeImage(image);
            this.imageCache.put(url, image);
         }

         return image;
      }
   }

   /**
    * contains checks the cache's values. The first key that maps to this image is removed, and the
    * image is flushed whether it was cached or not.
    */
   public void releaseImage(Image image) {
      if(this.imageCache.contains(image)) {
         Enumeration keys = this.imageCache.keys();

         Object key;
         do {
            if(!keys.hasMoreElements()) {
               image.flush();
               return;
            }

            key = keys.nextElement();
         } while(!this.imageCache.get(key).equals(image));

         this.imageCache.remove(key);
      }

      image.flush();
   }

   public void openUrl(String address, String target) {
      try {
         // Each UTF-8 byte becomes one char, so a non-ASCII letter turns into two chars before the
         // URL is built. Failures are ignored silently.
         String converted = new String(address.getBytes("UTF-8"), "ISO-8859-1");
         URL url;
         if(converted.startsWith("http://")) {
            url = new URL(converted);
         } else {
            url = new URL(AppState.applet.getCodeBase(), converted);
         }

         if(target != null && target.length() > 0) {
            AppState.applet.getAppletContext().showDocument(url, target);
         } else {
            AppState.applet.getAppletContext().showDocument(url);
         }
      } catch (Exception ex) {
         ;
      }

   }

   /**
    * Action types 1 to 5 open a page, open a link, compose mail, submit a form and reset a form.
    * Page actions with window 0 go through openPageById, which checks busy and shows the size
    * script. Other windows go straight to showPage with async set.
    */
   public void handleAction(LinkAction action) {
      switch(action.actionType) {
      case 1:
         if(action.window == 0) {
            this.openPageById(action.page.nr);
         } else {
            this.showPage(action.page.nr, action.window, action.windowStyle, action.linkTarget, action.ownerKey, action.modal, true);
         }
         break;
      case 2:
         this.openUrl(action.linkUrl, action.linkTarget);
         break;
      case 3:
         // Each non-blank part is added with a trailing "&", and the last character is cut off
         // afterwards. For example, only a subject "Hi" gives "mailto:x?subject=Hi". With no
         // parts, the lone "?" is cut off, so the query is empty and is not appended.
         StringBuffer query = new StringBuffer("?");
         if(action.cc.trim().length() > 0) {
            query.append("cc=" + action.cc + "&");
         }

         if(action.bcc.trim().length() > 0) {
            query.append("bcc=" + action.bcc + "&");
         }

         if(action.subject.trim().length() > 0) {
            query.append("subject=" + action.subject + "&");
         }

         if(action.body.trim().length() > 0) {
            query.append("body=" + action.body + "&");
         }

         query.setLength(query.length() - 1);
         StringBuffer mail = new StringBuffer("mailto:" + action.recipient);
         if(query.length() > 0) {
            mail.append(query.toString());
         }

         try {
            URL url = new URL(mail.toString());
            AppState.applet.getAppletContext().showDocument(url);
         } catch (MalformedURLException ex) {
            ;
         }
         break;
      case 4:
         try {
            this.submitForm(action.source.getId(PropertyKeys.PARENT_ID), action.formUrl, action.formTarget, action.source);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
         break;
      case 5:
         this.resetForm(action.source.getId(PropertyKeys.PARENT_ID));
      }

   }

   public void submitForm(ID id, String address, String target, ComponentModel model) throws Exception {
      String query = this.buildQuery(id, model);
      URL url;
      if(address.startsWith("http://")) {
         url = new URL(address + query);
      } else {
         url = new URL(AppState.applet.getCodeBase(), address + query);
      }

      if(target.length() > 0) {
         AppState.applet.getAppletContext().showDocument(url, target);
      } else {
         AppState.applet.getAppletContext().showDocument(url);
      }

   }

   /**
    * Collects values from every model on the source's root form whose parent chain reaches id.
    * Text fields and combo boxes give TITLE=value. Checkboxes give TITLE=readValue. A radio group
    * is written once under its GROUP, with the text of its first checked button or "". For
    * example, fields name and city give "?name=Ann&city=K%F6ln". With no fields the result is "".
    */
   public String buildQuery(ID id, ComponentModel model) {
      StringBuffer query = new StringBuffer("?");
      ComponentModel[] models = model.component.getRootPanel().components.getModels();
      int length = models.length;
      Vector visited = new Vector();

      for(int i = 0; i < length; ++i) {
         if(this.isInChain(id, models[i])) {
            switch(models[i].getId(PropertyKeys.ID).type) {
            case 8:
            case 9:
               query.append(models[i].getString(PropertyKeys.TITLE) + "=" + this.escape(models[i].getString(PropertyKeys.TEXT)) + "&");
               break;
            case 10:
            case 11:
               ListModel list = models[i].getList(PropertyKeys.ITEMS);
               query.append(models[i].getString(PropertyKeys.TITLE) + "=" + this.escape(list.getSelectedValue()) + "&");
               break;
            case 12:
               String group = models[i].getString(PropertyKeys.GROUP);
               // visited stops a radio group from being written again for each of its other
               // buttons.
               if(!visited.contains(group)) {
                  String value = "";
                  visited.addElement(group);

                  for(int j = 0; j < length; ++j) {
                     if(models[j].getId(PropertyKeys.ID).type == 12 && models[j].getString(PropertyKeys.GROUP).equals(group) && models[j].getBoolean(PropertyKeys.CHECKED)) {
                        value = models[j].getString(PropertyKeys.TEXT);
                        break;
                     }
                  }

                  query.append(group + "=" + this.escape(value) + "&");
               }
               break;
            case 13:
               query.append(models[i].getString(PropertyKeys.TITLE) + "=" + this.escape(this.readValue(models[i])) + "&");
            }
         }
      }

      visited.removeAllElements();
      query.setLength(query.length() - 1);
      return query.toString();
   }

   /**
    * Walks up through findParent one level per call. The model itself is never compared with id,
    * only its ancestors, and a model outside any form gives false.
    */
   public boolean isInChain(ID id, ComponentModel model) {
      Form form = model.component.getRootPanel();
      if(form != null) {
         ComponentModel parent = form.components.findParent(model);
         if(parent != null) {
            return parent.getId(PropertyKeys.ID).equals(id)?true:this.isInChain(id, parent);
         }
      }

      return false;
   }

   /**
    * Searches the given model's own form first, then every open form in order, and returns the
    * first model with this id or null.
    */
   public ComponentModel lookupItem(ID id, ComponentModel model) {
      ComponentModel found;
      if(model != null && model.component != null) {
         Form form = model.component.getRootPanel();
         if(form != null) {
            found = form.components.findById(id);
            if(found != null) {
               return found;
            }
         }
      }

      for(int i = 0; i < AppState.openForms.size(); ++i) {
         found = ((Form)AppState.openForms.elementAt(i)).components.findById(id);
         if(found != null) {
            return found;
         }
      }

      return null;
   }

   public void resetForm(ID id) {
      // Passing null skips the own-form search, so the id is looked up only among the open forms.
      ComponentModel model = this.lookupItem(id, null);
      if(model != null) {
         ComponentModel[] models = model.component.getRootPanel().components.getModels();

         for(int i = 0; i < models.length; ++i) {
            // Only models whose PARENT_ID equals id are reset.
            if(models[i].getId(PropertyKeys.PARENT_ID).equals(id)) {
               models[i].reset();
            }
         }
      }

   }

   /**
    * A name that matches no page gives -1 and is ignored.
    */
   public void openPageByName(String name) {
      int pageId = this.idOfName(name);
      if(pageId >= 0) {
         this.openPageById(pageId);
      }

   }

   /**
    * Does nothing while the current form is still busy loading. Unless fullscreen, it then shows
    * scripts/<id>_size.html in the frame named "his".
    */
   public void openPageById(int pageId) {
      if(AppState.applet.currentForm == null || !AppState.applet.currentForm.busy) {
         this.openPage(pageId, true);
         if(!AppState.fullscreen) {
            try {
               URL url = new URL(AppState.applet.getCodeBase(), "scripts/" + pageId + "_size.html");
               AppState.applet.getAppletContext().showDocument(url, "his");
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }
      }

   }

   /**
    * Closes the page wherever it is shown: its frame or dialog, or the applet's page, which can
    * then be opened again.
    */
   public void destroyPage(final int pageId) {
      onEventThread(new Runnable() {
         public void run() {
            PageLoader.this.closePage(pageId);
         }
      });
   }

   private void closePage(int pageId) {
      // The loop works on a copy, so forms that leave openForms while being hidden do not disturb
      // the iteration.
      Vector forms = (Vector)AppState.openForms.clone();

      for(int i = 0; i < forms.size(); ++i) {
         Form form = (Form)forms.elementAt(i);
         if(form.model != null && form.model.getId(PropertyKeys.ID).nr == pageId) {
            if(form.host != null) {
               form.host.setVisible(false);
            } else if(form == AppState.applet.currentForm) {
               AppState.applet.clearPage();
               // Resetting pageId to -1 makes showPage's check for the same page let this page
               // open again.
               AppState.applet.pageId = -1;
            }
         }
      }

   }

   /**
    * Runs work on the event thread, as Swing requires of window work, and waits for it. A press
    * being handed to a window's components is done before the window closes.
    */
   public static void onEventThread(Runnable work) {
      if(EventQueue.isDispatchThread()) {
         work.run();
      } else {
         try {
            EventQueue.invokeAndWait(work);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

   }

   /**
    * The name of the page that shows the component with this id, or "".
    */
   public String getPageName(ID id, ComponentModel model) {
      ComponentModel found = this.lookupItem(id, model);
      if(found != null && found.component != null) {
         // The found component may be the Form itself, which has to be used directly rather than
         // through getRootPanel.
         Form form = found.component instanceof Form ? (Form)found.component : found.component.getRootPanel();
         for(int i = 0; form != null && i < this.pageIds.length; ++i) {
            if(this.pageIds[i] == form.model.getId(PropertyKeys.ID).nr) {
               return this.pageNames[i];
            }
         }
      }

      return "";
   }

   /**
    * Returns the id of the first page whose name matches exactly, or -1.
    */
   public int idOfName(String name) {
      for(int i = 0; i < this.pageNames.length; ++i) {
         if(this.pageNames[i].equals(name)) {
            return this.pageIds[i];
         }
      }

      return -1;
   }

   /**
    * A project id gives the shared project screen. Any other id gives the screen of the model
    * found by lookupItem, or null when nothing matches.
    */
   public Screen getProject(ID id, ComponentModel model) {
      Screen screen = null;
      if(id.isProject()) {
         screen = AppState.project;
      } else {
         ComponentModel found = this.lookupItem(id, model);
         if(found != null) {
            screen = found.screen;
         }
      }

      return screen;
   }

   /**
    * Matches on Node.index rather than on array position and skips null slots, returning null when
    * there is no match.
    */
   public Node findById(int id, Node[] nodes) {
      for(int i = 0; i < nodes.length; ++i) {
         if(nodes[i] != null && nodes[i].index == id) {
            return nodes[i];
         }
      }

      return null;
   }

   public String replaceAll(String text, String search, String replacement) {
      String result = new String(text);
      if(search.length() > 0) {
         int searchLength = search.length();
         int replacementLength = replacement.length();

         // Each pass searches on after the replacement it just made. An empty search string
         // returns a copy unchanged.
         for(int index = result.indexOf(search); index >= 0; index = result.indexOf(search, index + replacementLength)) {
            int length = result.length();
            // For example, replacing "X" with "YY" in "aXb" builds a 4-char array, 3 - 1 + 2,
            // giving "aYYb", and the next search starts at index 1 + 2 = 3.
            char[] chars = new char[length - searchLength + replacementLength];
            if(index > 0) {
               result.getChars(0, index, chars, 0);
            }

            if(replacementLength > 0) {
               replacement.getChars(0, replacementLength, chars, index);
            }

            int rest = index + searchLength;
            if(rest < length) {
               result.getChars(rest, length, chars, index + replacementLength);
            }

            result = new String(chars);
         }
      }

      return result;
   }

   /**
    * Drops trailing characters whose code is 32 or below, which covers spaces and control
    * characters. start never moves, so leading blanks stay. For example, "ab \t\n" gives "ab" and
    * an all-blank string gives "". The same instance is returned when nothing is trimmed.
    */
   public String trimTrailing(String text) {
      int start = 0;
      int end = text.length();
      int length = end;
      char[] chars = text.toCharArray();

      while(start < end) {
         if(chars[end - 1] > 32) {
            break;
         }

         --end;
      }

      return end < length ? text.substring(start, end) : text;
   }

   public boolean isWhole(float value) {
      // Subtracts the value's int truncation. For example, 3.0 gives true and 2.5 gives false.
      return value - (float)((int)value) == 0.0F;
   }

   public boolean isWhole(double value) {
      // The value is narrowed to float first, so 2.0000000001 becomes 2.0f and counts as whole.
      return this.isWhole((float)value);
   }

   /**
    * Fills values from the fields under id that match a column of table. Radio buttons are keyed
    * by GROUP and everything else by TITLE. Only a checked radio gives a value, so an unchecked
    * button in the same group does not overwrite it. Other types give their hint when it is
    * non-empty.
    */
   public void collectValues(Hashtable values, ID id, PageInfo table) {
      ComponentModel model = this.lookupItem(id, null);
      if(model != null) {
         PageList fields = model.component.getRootPanel().components.findAll(id, true);

         for(int i = 0; i < fields.count; ++i) {
            byte type = fields.items[i].getId(PropertyKeys.ID).type;
            String name = fields.items[i].getString(type == 12?PropertyKeys.GROUP:PropertyKeys.TITLE);
            if(table.indexOfColumn(name) >= 0) {
               String value = null;
               switch(type) {
               case 8:
               case 9:
                  value = fields.items[i].getString(PropertyKeys.TEXT);
                  break;
               case 10:
               case 11:
                  value = fields.items[i].getList(PropertyKeys.ITEMS).getSelectedValue();
                  break;
               case 12:
                  if(fields.items[i].getBoolean(PropertyKeys.CHECKED)) {
                     value = fields.items[i].getString(PropertyKeys.TEXT);
                  }
                  break;
               case 13:
                  value = this.readValue(fields.items[i]);
                  break;
               default:
                  if(fields.items[i].hasProperty(PropertyKeys.hintKey)) {
                     String hint = fields.items[i].getString(PropertyKeys.hintKey);
                     if(hint.length() > 0) {
                        value = hint;
                     }
                  }
               }

               if(value != null) {
                  values.put(name, value);
               }
            }
         }
      }

   }

   private String readValue(ComponentModel model) {
      String value = null;
      // Checked gives checkedText or "true". Unchecked gives uncheckedText or "false".
      if(model.getBoolean(PropertyKeys.CHECKED)) {
         if(model.hasProperty(PropertyKeys.checkedText)) {
            value = model.getString(PropertyKeys.checkedText);
         } else {
            value = "true";
         }
      } else if(model.hasProperty(PropertyKeys.uncheckedText)) {
         value = model.getString(PropertyKeys.uncheckedText);
      } else {
         value = "false";
      }

      return value;
   }

   /**
    * The reverse of collectValues. It writes row's cell for each matching column into the field
    * and refreshes the field. String.valueOf turns a null cell into "null". Radio buttons and
    * checkboxes are set through setValue.
    */
   public void applyValues(int row, ID id, PageInfo table) {
      ComponentModel model = this.lookupItem(id, null);
      if(model != null) {
         PageList fields = model.component.getRootPanel().components.findAll(id, true);

         for(int i = 0; i < fields.count; ++i) {
            byte type = fields.items[i].getId(PropertyKeys.ID).type;
            String name = fields.items[i].getString(type == 12?PropertyKeys.GROUP:PropertyKeys.TITLE);
            int column = table.indexOfColumn(name);
            if(column >= 0) {
               String value = new String(String.valueOf(table.getValue(row, column)));
               switch(type) {
               case 8:
               case 9:
                  fields.items[i].setValue(PropertyKeys.TEXT, value);
                  fields.items[i].refresh();
                  break;
               case 10:
               case 11:
                  fields.items[i].getList(PropertyKeys.ITEMS).setSelectedValue(value);
                  fields.items[i].refresh();
                  break;
               case 12:
               case 13:
                  this.setValue(fields.items[i], value);
                  break;
               default:
                  if(fields.items[i].hasProperty(PropertyKeys.hintKey)) {
                     fields.items[i].setValue(PropertyKeys.hintKey, value);
                  }
               }
            }
         }
      }

   }

   /**
    * Checked is set when value is one of the comma-separated listValuesKey entries. Without that
    * list, checked is set when value equals TEXT, ignoring case in both tests. Without either,
    * only "true" in any case counts. For example, TEXT "Yes" and value "yes" give checked.
    */
   public void setValue(ComponentModel model, String value) {
      boolean checked;
      if(model.hasProperty(PropertyKeys.listValuesKey)) {
         checked = this.containsToken(model.getString(PropertyKeys.listValuesKey), ",", value);
      } else if(model.hasProperty(PropertyKeys.TEXT)) {
         checked = model.getString(PropertyKeys.TEXT).equalsIgnoreCase(value);
      } else {
         checked = Boolean.valueOf(value).booleanValue();
      }

      model.setValue(PropertyKeys.CHECKED, checked);
      model.refresh();
   }

   /**
    * Tokens are compared ignoring case but are not trimmed. With delimiter "," the text "a, b"
    * gives tokens "a" and " b", so "b" is not found.
    */
   public boolean containsToken(String text, String delimiters, String token) {
      StringTokenizer tokenizer = new StringTokenizer(text, delimiters);

      do {
         if(!tokenizer.hasMoreTokens()) {
            return false;
         }
      } while(!tokenizer.nextToken().equalsIgnoreCase(token));

      return true;
   }

   public void centerDialog(Dialog dialog) {
      try {
         Dimension size = dialog.getSize();
         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
         // Unlike showPage, the size is not clipped, so a dialog larger than the screen gets a
         // negative origin. Errors are ignored.
         dialog.setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
      } catch (Exception ex) {
         ;
      }

   }

   /**
    * Replaces each character found in escapeMap and copies all other characters. For example, "a
    * b&c" gives "a%20b%26c".
    */
   public String escape(String text) {
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < text.length(); ++i) {
         String character = text.substring(i, i + 1);
         if(escapeMap.containsKey(character)) {
            buffer.append(escapeMap.get(character));
         } else {
            buffer.append(character);
         }
      }

      return buffer.toString();
   }
}
