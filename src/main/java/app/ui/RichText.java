/*
 * Holds a run of positioned drawable items, one per character plus any inline images, and paints
 * them, finds the link under a point and rebuilds them from text. Items come either from a binary
 * stream or from layoutText. The stream holds fonts, link containers, then delta-encoded
 * characters that already carry their positions. layoutText parses bracket tags into styled items,
 * groups them into words and wraps the words into LineBox lines inside the padded box of the
 * ComponentModel. It then writes the layout state and height back to that model. paint, linkAt and
 * toString all read the items array that layoutText replaces.
 */
package app.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.DataInput;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class RichText implements PropertyKeys
{
  /**
   * Model whose properties and font set the starting style for layoutText, and which layoutText
   * marks, resizes and updates.
   */
  protected ComponentModel context;
  /**
   * Items in text order; paint depends on this order to compare each item with the one after it.
   */
  protected Drawable[]  items;

  /**
   * Reads three count-prefixed sections in a fixed order: fonts, link containers, then characters.
   * Each character refers back to the first two sections by index, so the reading order must match
   * the writer's order.
   */
  public RichText(DataInput dis, ComponentModel ctx) throws IOException
  {
    context = ctx;
    int n, i;

    n = readCount(dis);
    Vector fontList = new Vector();
    for (i = 0; i < n; i++)
      fontList.addElement(ctx.readFont(dis));
    Font[] fonts = new Font[fontList.size()];
    fontList.copyInto(fonts);

    n = readCount(dis);
    Vector linkList = new Vector();
    for (i = 0; i < n; i++)
      linkList.addElement(ComponentModel.readLinkAction(dis, ctx));
    LinkAction[] links = new LinkAction[linkList.size()];
    linkList.copyInto(links);

    n = readCount(dis);
    Vector itemList = new Vector();

    // Values carried from one character record to the next. The first
    // record always reads color, font and link, so the initial values of lastRgb, lastF and lastL
    // are never used.
    int     lastRgb = -2;
    short   lastB = -1;
    short   lastF = -1;
    short   lastL = -1;
    char    c;
    short   x, y;
    FontMetrics fm;
    int     h;

    for (i = 0; i < n; i++)
    {
      c = dis.readChar();
      x = dis.readShort();

      // The baseline is only stored when it changes
      y = lastB;
      // A false flag reuses lastB, which is -1 if no earlier record gave a baseline.
      if (dis.readBoolean())
      {
        y = dis.readShort();
        lastB = y;
      }

      short  letterSpacing = 0;
      byte	 wordSpacing = 0;
      boolean hasSpacing = dis.readBoolean();

      if (hasSpacing)
      {
        letterSpacing = dis.readShort();
        wordSpacing = dis.readByte();
      }

      // Color, font and link are only stored for the first item or when they change
      int     rgb = lastRgb;
      short   f = lastF;
      short   l = lastL;
      boolean hasChangedAny = dis.readBoolean();

      // Record 0 always reads color, font and link, even when its flag is false; the flag is still
      // consumed from the stream either way.
      if ((i == 0) || hasChangedAny)
      {
        rgb   = dis.readInt();
        f     = dis.readShort();
        l     = dis.readShort();
        lastRgb = rgb;
        lastF = f;
        lastL = l;
      }

      // The font index must be in range, while a negative link index is allowed and means the
      // character has no link.
      if ((f < 0) || (f >= fonts.length))
        throw new IOException("Invalid font index: " + f);
      if (l >= links.length)
        throw new IOException("Invalid link index: " + l);

      fm = AppState.applet.getFontMetrics(fonts[f]);
      h  = fm.getHeight();

      // The stored letter spacing is passed on plus one.
      Drawable item = new CharItem(c, fonts[f], fm.getMaxAscent(), fm.getMaxDescent(), fm.getLeading(), rgb, hasSpacing, letterSpacing + 1, wordSpacing);
      item.setBaseline(y);
      // The box top is baseline + descent - height; for example, baseline 50, descent 4 and height
      // 16 give a box from 38 to 54.
      item.getBounds().setBounds(x, y + fm.getDescent() - h, fm.stringWidth(c + ""), h);

      if (l >= 0)
        item.setLink(links[l]);
      itemList.addElement(item);
    }

    items = new Drawable[itemList.size()];
    itemList.copyInto(items);
  }

  /**
   * Rejects negative counts; the loops that use the count then run zero or more times.
   */
  private static int readCount(DataInput dis) throws IOException
  {
    int count = dis.readInt();
    if (count < 0)
      throw new IOException("Invalid count: " + count);
    return count;
  }

  /**
   * Shares the given array rather than copying it; rebind passes a freshly built array.
   */
  private RichText(Drawable[] dd, ComponentModel ctx)
  {
    items   = dd;
    context = ctx;
  }

  /**
   * Each item is copied through copyFor, so the result holds its own items bound to the new model.
   */
  public RichText rebind(ComponentModel context)
  {
    Drawable[] dd = new Drawable[items.length];
    for (int i = 0; i < items.length; i++)
      dd[i] = items[i].copyFor(context);
    return new RichText(dd, context);
  }

  public void paint(Graphics g)
  {
    if (items == null)
      return;

    // With a null clip every item is painted; otherwise only items whose bounds meet the clip are
    // drawn.
    Rectangle b, clip = g.getClipBounds();
    int       i;

    // Any exception thrown while drawing ends painting for this call and does not reach the
    // caller.
    try
    {
      for (i = 0; i < items.length; i++)
      {
        b = items[i].getBounds();
        if ((clip == null) || (clip.intersects(b)))
        {
          int width = b.width;
          // On the same row, the drawn width stretches to the next item's x. For example, x 10,
          // width 7 and the next item at 20 give a width of 10, so spacing gaps are covered.
          if ((i < items.length - 1) && (b.y == items[i + 1].getBounds().y))
            width = items[i + 1].getBounds().x - b.x;
          items[i].draw(g, width);
        }
      }
    } catch (Exception ex) { }
  }

  /**
   * Returns the link of the first item whose bounds contain the point, or null.
   */
  public LinkAction linkAt(Point pt)
  {
    Rectangle rr;

    for (int i = 0; i < items.length; i++)
    {
      rr  = items[i].getBounds();
      if ((items[i] != null) && (rr != null) && (rr.contains(pt)))
          return items[i].getLink();
    }
    return null;
  }

  /**
   * Replaces items with a layout of the text. applytags turns on bracket-tag parsing, and
   * prelayout lets the text run past the box so that the model's height can grow to fit.
   */
  public void layoutText(String text, boolean prelayout, boolean applytags)
  {
    // The added newline makes sure the last line ends with a break group; toString later leaves
    // this final item out.
    text += '\n';

    context.dirty = false;
    context.setInt(LAYOUT_STATE, 1);

    // Starting style taken from the model; tags change only these local copies, and each item
    // keeps the style that was current when it was made.
    Color   color = new Color(context.getInt(TEXT_COLOR));

    Font    font = context.getFont();
    boolean ul = context.getBoolean(UNDERLINE);

    int     n = text.length(),
            i, j;
    char    c, d;

    FontMetrics fm = AppState.applet.getFontMetrics(font);
    int itemBlockHeight = fm.getHeight();
    int ascent          = fm.getAscent();
    int descent         = fm.getDescent();
    int leading         = fm.getLeading();

    byte wordSpacing = 0;
    if (context.hasProperty(WORD_SPACING))
      wordSpacing = context.getByte(WORD_SPACING);

    Vector list = new Vector();
    // The current link, set as the link of every character item created while it is non-null.
    LinkAction   l  = null;

    for (i = 0; i < n; i++)
    {
      c = text.charAt(i);

      // Tag parsing
      boolean tagConsumed = false;
      if ((applytags) && (c == '['))
      {
        StringBuffer tag = new StringBuffer();
        boolean      end = false;

        // Scans up to the first ']'. If there is none, end stays false and the '[' is kept as an
        // ordinary character.
        for (j = i + 1; (j < n) && !end; j++)
        {
          d = text.charAt(j);
          if (d == ']')
            end = true;
          else
            tag.append(d);
        }

        // Valid tag found
        if (end)
        {
          String tagString = tag.toString();

          // Check for known tags
          if (tagString.equalsIgnoreCase("BR"))
          {
            // Line break
            c = '\n';
            // "[BR]" has four characters. Adding 3 lands on ']', and the loop's own increment
            // steps past it. tagConsumed stays false, so a newline item is added in place of the
            // tag.
            i += 3;
          }
          else if (tagString.equalsIgnoreCase("B"))
          {
            // Bold on
            font = new Font(font.getName(), font.getStyle() | Font.BOLD, font.getSize());
            tagConsumed = true;
          }
          else if (tagString.equalsIgnoreCase("I"))
          {
            // Italic on
            font = new Font(font.getName(), font.getStyle() | Font.ITALIC, font.getSize());
            tagConsumed = true;
          }
          else if (tagString.equalsIgnoreCase("U"))
          {
            // Underline on
            ul = true;
            tagConsumed = true;
          }
          else if (tagString.equalsIgnoreCase("/B"))
          {
            // Bold off
            font = new Font(font.getName(), font.getStyle() & ~ Font.BOLD, font.getSize());
            tagConsumed = true;
          }
          else if (tagString.equalsIgnoreCase("/I"))
          {
            // Italic off
            font = new Font(font.getName(), font.getStyle() & ~ Font.ITALIC, font.getSize());
            tagConsumed = true;
          }
          else if (tagString.equalsIgnoreCase("/U"))
          {
            // Underline off
            ul = false;
            tagConsumed = true;
          }
          else if ((tagString.length() > 4) && (tagString.substring(0, 4).equalsIgnoreCase("FONT")))
          {
            // Font definition
            Hashtable attr = parseAttributes(tagString);
            String s;
            String value;
            String name = null;
            int size = -1;
            Enumeration keys = attr.keys();
            StringTokenizer st;

            while (keys.hasMoreElements())
            {
              s     = keys.nextElement().toString();
              value = attr.get(s).toString();

              if (s.equalsIgnoreCase("NAME") || s.equalsIgnoreCase("FACE"))
              {
                name = value;
              }
              else if (s.equalsIgnoreCase("SIZE"))
              {
                try
                {
                  size = Integer.parseInt(value);
                }
                catch (NumberFormatException ex2) { }
              }
              else if (s.equalsIgnoreCase("COLOR"))
              {

                // Parse a '#RRGGBB' string
                if (value.startsWith("#"))
                {
                  // For example, "#FF8000" gives red 255, green 128 and blue 0.
                  if (value.length() == 7)
                  {
                    try
                    {
                      int r = Integer.parseInt(value.substring(1, 3), 16);
                      int g = Integer.parseInt(value.substring(3, 5), 16);
                      int b = Integer.parseInt(value.substring(5, 7), 16);

                      color = new Color(r, g, b);
                    }
                    catch (IllegalArgumentException ex2) { }
                  }
                }
                else
                {
                  // Parse the [0-255],[0-255],[0-255] string
                  st = new StringTokenizer(value, ",");
                  // A value such as "0,128,255" gives three parts; any other value is read as one
                  // decimal RGB integer.
                  if (st.countTokens() == 3)
                  {
                    try
                    {
                      int r = Integer.parseInt(st.nextToken());
                      int g = Integer.parseInt(st.nextToken());
                      int b = Integer.parseInt(st.nextToken());

                      color = new Color(r, g, b);
                    }
                    catch (IllegalArgumentException ex2) { }
                  }
                  else
                  {
                    // Treat as RGB int
                    try
                    {
                      color = new Color(Integer.parseInt(value));
                    }
                    catch (NumberFormatException ex2) { }
                  }
                }
              }
            }

            // The font is rebuilt only when a name or size was given; a missing one comes from the
            // current font, and the style bits are kept. The tag is consumed either way.
            if ((name != null) || (size >= 0))
            {
              if (name == null)
                name = font.getName();
              if (size < 0)
                size = font.getSize();

              font = new Font(name, font.getStyle(), size);
            }
            tagConsumed = true;
          }
          else if (((tagString.length() > 3) && (tagString.substring(0, 3).equalsIgnoreCase("IMG"))) ||
                   ((tagString.length() > 5) && (tagString.substring(0, 5).equalsIgnoreCase("IMAGE"))))
          {
            // Image
            Hashtable attr = parseAttributes(tagString);
            String s;
            String value;
            String path = null;
            int w = -1;
            int h = -1;
            Enumeration keys = attr.keys();

            while (keys.hasMoreElements())
            {
              s             = keys.nextElement().toString();
              value         = attr.get(s).toString();

              if (s.equalsIgnoreCase("SRC") || s.equalsIgnoreCase("PATH") ||
                  s.equalsIgnoreCase("URL"))
              {
                path          = value;
              }
              else if (s.equalsIgnoreCase("WIDTH"))
              {
                try
                {
                  w = Integer.parseInt(value);
                }
                catch (NumberFormatException ex2) { }
              }
              else if (s.equalsIgnoreCase("HEIGHT"))
              {
                try
                {
                  h = Integer.parseInt(value);
                }
                catch (NumberFormatException ex2) { }
              }
            }

            URL   url    = null;
            // If the path cannot be resolved or the image does not load, tagConsumed stays false,
            // so the '[' and the tag text are laid out as plain characters.
            try { url = AppState.pageLoader.resolveUrl(path, false); } catch (Exception ex) { }
            Image image = null;

            if (url != null)
              image = AppState.pageLoader.fetchImage(url, AppState.applet);

            if (image != null)
            {
              // A dimension left at -1 makes getScaledInstance keep the aspect ratio. The
              // MediaTracker waits for the scaled image so that its size is known before
              // measuring.
              if ((w >= 0) || (h >= 0))
              {
                image = image.getScaledInstance(w, h, AppState.renderLevel);
                MediaTracker mt = new MediaTracker(context.component);
                mt.addImage(image, 0);
                try
                {
                  mt.waitForID(0);
                }
                catch (Exception ex2) { }
              }
              // The image item keeps the full bracketed tag as its text.
              list.addElement(new StaticImage(image, '[' + tagString + ']'));
              tagConsumed = true;
            }
          }
          else if (((tagString.length() > 4) && (tagString.substring(0, 4).equalsIgnoreCase("LINK"))))
          {
            // Link definition
            Hashtable attr = parseAttributes(tagString);
            String s;
            String value;
            String    url    = null;
            String    target = null;
            String	pageName = null;
            int           page = -1;

            Enumeration keys = attr.keys();
            while (keys.hasMoreElements())
            {
              s      = keys.nextElement().toString();
              value  = attr.get(s).toString();

              if (s.equalsIgnoreCase("URL"))
                url = value;
              else if (s.equalsIgnoreCase("TARGET"))
                target = value;
              else if (s.equalsIgnoreCase("PAGE"))  {
                try { page = Integer.parseInt(value); } catch (NumberFormatException ex2) { pageName = value; }
              }
            }

            // A numeric PAGE wins. A non-numeric PAGE is looked up by name, and if it is not found
            // the current link stays as it was. URL is used only when no PAGE is given. The tag is
            // consumed in every case.
            if (page >= 0)
              l = new LinkAction(page);
            else if (pageName != null)  {
              page = AppState.pageLoader.idOfName(pageName);
              if (page >= 0)
                l = new LinkAction(page);
            }
            else if (url != null)  {
              if (target == null)
                target = "";
              l = new LinkAction(url, target);
            }
            tagConsumed = true;
          }
          else if (tagString.equalsIgnoreCase("/LINK"))
          {
            l = null;
            tagConsumed = true;
          }

          // Skip over the consumed tag
          if (tagConsumed)
            i += tag.length() + 1;
        }
      }

      if (!tagConsumed)
      {
        CharItem item = new CharItem(c, font, ascent, descent, leading, color.getRGB(), ul, (byte)(itemBlockHeight - leading), 1);
        // A newline is 2 wide and a tab is 0 wide until layout gives it a width up to the next tab
        // stop; other characters take their glyph width.
        item.getBounds().setBounds(0, 0, (c == '\n') ? 2 : (c == '\t') ? 0 : fm.charWidth(c), itemBlockHeight);
        item.setLink(l);
        list.addElement(item);
      }
      else  {
        // A consumed tag adds no item; the metrics are refreshed so that the characters after it
        // use the current font.
        fm              = AppState.applet.getFontMetrics(font);
        itemBlockHeight = fm.getHeight();
        ascent          = fm.getAscent();
        descent         = fm.getDescent();
        leading         = fm.getLeading();
      }
    }

    n = list.size();
    items = new Drawable[n];
    for (i = 0; i < n; i++)
      items[i] = (Drawable) list.elementAt(i);

    // Content bounds inside the padding
    Rectangle b = new Rectangle(context.getInt(WIDTH), context.getInt(HEIGHT));
    int     bt = 0, bl = 0, bb = 0, br = 0;
    if (context.hasProperty(PADDING_TOP))
      bt = context.getInt(PADDING_TOP);
    if (context.hasProperty(PADDING_LEFT))
      bl = context.getInt(PADDING_LEFT);
    if (context.hasProperty(PADDING_BOTTOM))
      bb = context.getInt(PADDING_BOTTOM);
    if (context.hasProperty(PADDING_RIGHT))
      br = context.getInt(PADDING_RIGHT);

    b.x += bl;
    b.y += bt;
    b.width -= bl + br;
    b.height -= bt + bb;

    // Build the words
    list = new Vector();
    WordGroup wg = new WordGroup();
    boolean   end = false;
    for (i = 0; i < items.length; i++)
    {
      // Newline, space and fixed items each form a group of their own, and runs of other items
      // form word groups; end records whether a word run is still unsaved.
      if (items[i].isNewline() || items[i].isSpace() || items[i].isFixed())
      {
        if (wg.elements.size() > 0)
          list.addElement(wg);
        wg = new WordGroup();
        wg.elements.addElement(items[i]);
        list.addElement(wg);
        wg  = new WordGroup();
        end = false;
      }
      else
      {
        wg.elements.addElement(items[i]);
        end = true;
      }
    }
    if (end)
      list.addElement(wg);

    WordGroup[] groups = new WordGroup[n = list.size()];
    for (i = 0; i < n; i++)
    {
      groups[i] = (WordGroup) list.elementAt(i);
      // measure sets the width and height that the line-fitting code below reads.
      groups[i].measure();
    }

    // Calc layout
    boolean   fits       = true;
    Rectangle bnds       = null;
    Drawable last   	 = null;
    int       innerWidth = 0;
    int       lineHeight;
    int       w, y = b.y, doubleLines = 0;

    // During prelayout the height is made large enough that lines are not cut off, so the real
    // content height can be measured.
    if (prelayout)
      b.height = 10000;

    i = 0;
    while ((i < groups.length) && fits)
    {
      // First: measure the groups that fit on this line
      w = 0;
      lineHeight = 0;
      // First pass, used only to find the tallest group that could share this line and so set the
      // height of bnds; flexible groups are always counted.
      for (j = i; (j < groups.length) && ((w + groups[j].width <= b.width) || (groups[j].isFlexible())); j++)
      {
        w += groups[j].width;
        lineHeight = Math.max(lineHeight, groups[j].height);
      }

      // Now try to fit as many as possible
      bnds   = new Rectangle(b.x, y, b.width, lineHeight);
      lineHeight = 0;
      innerWidth = 0;

      LineBox line = null;
      boolean check;
      boolean addNewline = false;
      check = true;

      // Groups are added while the running width stays strictly below the line width, or when the
      // group is flexible. A break group ends the line and its height counts toward the line.
      while (check && (i < groups.length))
      {
        if (groups[i].isBreak())
        {
          // Stop if we hit a break group and jump over to next line
          addNewline = true;
          check      = false;
          lineHeight = Math.max(groups[i++].height, lineHeight);
        }
        else
        {
          w = groups[i].width;

          if (groups[i].isTab())
          {
            // Tab stops fall every 30 pixels; for example, x 5 with innerWidth 40 gives 45 % 30 =
            // 15, so w is 15 and the next group starts at 60.
            w = 30 - (bnds.x + innerWidth)%30;
            groups[i].cells[0].getBounds().width = w;
            groups[i].width = w;
          }

          if (((innerWidth + w) < bnds.width) || (groups[i].isFlexible()))
          {
            innerWidth += w;
            lineHeight = Math.max(lineHeight, groups[i].height);

            if (line == null)
              line = new LineBox(bnds);
            line.add(groups[i]);

            i++;
          }
          else
            check = false;
        }
      }

      if ((lineHeight > 0) && (line != null))
      {
        bnds.height = lineHeight;
        // doubleLines counts the lines handled so far and is passed to build.
        last = line.build(wordSpacing, lineHeight, doubleLines++);
        y += lineHeight;
      }

      else if (addNewline)
      {
        // Empty line insertion
        y += lineHeight;
        doubleLines++;
      }
      else if ((bnds != null) && (groups[i].width >= bnds.width) && (groups[i].cells[0].getBounds().width < bnds.width))
      {
        // Split the selected group in two parts
        w = groups[i].width;
        WordGroup group1 = new WordGroup();
        while ((groups[i].elements.size() > 0) && (w >= bnds.width))
        {
          Drawable cell = (Drawable) groups[i].elements.elementAt(groups[i].elements.size() - 1);
          groups[i].elements.removeElement(cell);
          group1.elements.insertElementAt(cell, 0);
          w -= cell.getBounds().width;
        }
        groups[i].measure();
        group1.measure();

        // Insert the new group1 after the shortened original
        WordGroup[] newG = new WordGroup[groups.length + 1];
        System.arraycopy(groups, 0, newG, 0, i + 1);
        System.arraycopy(groups, i + 1, newG, i + 2, groups.length - i - 1);
        newG[i + 1] = group1;
        groups = newG;
      }
      else
      	y++;

      // Stop if there is no room left
      if (y >= (b.y + b.height))
      {
        fits       = false;
      }
    }

    // Expand the container to fit the enclosed text
    if (prelayout && (last != null))
    {
      context.setValue(HEIGHT, new Integer(Math.max(last.getBounds().y + last.getBounds().height + bb, context.getInt(HEIGHT))));
      context.setDirty(true);
    }

    context.apply();
  }

  /**
   * Splits the tag on spaces and keeps only tokens with exactly one '='. For example, "FONT
   * SIZE=12 COLOR=#FF8000" gives SIZE and COLOR, while "FONT" is dropped. A value therefore cannot
   * contain a space or an '='.
   */
  private Hashtable parseAttributes(String tag)
  {
    Hashtable      ht = new Hashtable();
    StringTokenizer stOuter = new StringTokenizer(tag, " ");
    String       pair;
    StringTokenizer stInner;
    String       key, value;

    while (stOuter.hasMoreTokens())
    {
      pair = stOuter.nextToken();
      stInner = new StringTokenizer(pair, "=");
      if (stInner.countTokens() == 2)
      {
        key   = stInner.nextToken().trim();
        value = unquote(stInner.nextToken().trim());
        ht.put(key, value);
      }
    }

    return ht;
  }

  /**
   * Strips one leading and one trailing quote, each checked on its own; "'12'" gives 12, and
   * strings shorter than 2 characters are returned unchanged.
   */
  private String unquote(String s)
  {
    if (s.length() < 2)
      return s;

    return s.substring((s.startsWith("\"") || s.startsWith("'")) ? 1 : 0,
                       (s.endsWith("\"") || s.endsWith("'")) ? s.length() - 1 : s.length());
  }

  /**
   * Leaves out the last item, which after layoutText is the newline that was appended.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < items.length - 1; i++)
      sb.append(items[i].toString());

    return sb.toString();
  }
}
