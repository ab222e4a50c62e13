/*
 * Base class for absolutely positioned components that draw themselves from a ComponentModel: the
 * constructor links model and component both ways, installs the selection mouse handler and picks
 * the cursor. Whenever the model's setBounds returns true in reshape, refreshState drops the
 * cached background image and reads the alpha property to decide whether the component is drawn
 * normally, skipped, or drawn translucent. paint then either calls paintSelf directly or, when
 * translucent, draws it once into an offscreen image, filters that through GrayscaleFilter and
 * copies the clipped region from the cache on every later paint. Subclasses draw through
 * paintSelf, using the shared helpers for gradient fills, background images and bevel borders, all
 * driven by model properties.
 */
package app.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.FilteredImageSource;

public abstract class BaseComponent
  extends TransparentPanel
  implements PropertyKeys, Sized
{
  /**
   * The model points back here through model.component; release sets this field to null.
   */
  public ComponentModel model;
  public boolean visible = true;
  public boolean enabled = true;
  /**
   * Cleared by refreshState when the alpha property is zero and the alpha mode is zero, and paint
   * then draws none of the component's own content.
   */
  public boolean drawable = true;
  /**
   * Set together with repaintPending by refreshState when alpha is below 255; paint clears
   * repaintPending after it rebuilds cachedImage.
   */
  public boolean translucent = false;
  public boolean repaintPending = false;
  /**
   * When true, paintContent fires event 15 on the model's event handler after paintSelf, passing
   * the same graphics.
   */
  public boolean showOverlay = false;
  /**
   * Created on the first translucent rebuild and reused after that; its alpha is set again on each
   * rebuild.
   */
  protected GrayscaleFilter alphaFilter;
  /**
   * Filtered offscreen drawing that paint reuses until refreshState asks for a rebuild.
   */
  protected Image cachedImage;
  /**
   * Loaded on first use by paintBackgroundImage, and handed back to pageLoader and cleared in
   * refreshState and release so that the next paint loads it again.
   */
  protected Image backgroundImage;
  /**
   * Clip of the most recent translucent paint, or the whole component when the graphics had no
   * clip.
   */
  protected Rectangle clipBounds;
  /**
   * When set, addChild gives it to each child added from then on.
   */
  protected DragListener dragListener = null;
  protected SelectionMouseHandler clickHandler = null;
  /**
   * Cursor restored by ComponentMouseListener when the pointer is not over a link.
   */
  public Cursor cursor;

  public BaseComponent(ComponentModel model)
  {
    // A null background makes the component show its parent's background, and a null layout leaves
    // children at the bounds they set themselves.
    setBackground(null);
    setLayout(null);
    this.model = model;
    // The hand cursor is used only when a click action exists and its isSet returns true;
    // otherwise the default cursor is used.
    int linked = this.model.clickAction == null ? 0 : this.model.clickAction.isSet() ? 1 : 0;
    this.cursor = (linked != 0 ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor());
    // Hiding goes through the overridden setVisible, which fires no event for false.
    if (!this.model.visible) {
      setVisible(false);
    }
    this.model.component = this;
    if (this.clickHandler != null) {
      removeMouseListener(this.clickHandler);
    }
    // Each component gets a selection handler that knows both the model and the component, and
    // keeps it in clickHandler.
    addMouseListener(this.clickHandler = new SelectionMouseHandler(this.model, this));
    if (this.model.eventHandler != null) {
      this.model.eventHandler.initialize();
    }
    // Keyboard focus order within this component comes from FocusOrderPolicy.
    setFocusTraversalPolicy(new FocusOrderPolicy(this));
  }

  /**
   * Walks up the parent chain and returns the nearest Form ancestor, or null when the component is
   * not inside one.
   */
  public Form getRootPanel()
  {
    Object parent = getParent();
    while (parent != null)
    {
      if ((parent instanceof Form)) {
        return (Form)parent;
      }
      parent = ((Container)parent).getParent();
    }
    return null;
  }

  public final void addChild(BaseComponent child)
  {
    // Index 0 puts each new child first in the container's z-order, so it is painted last and sits
    // above earlier children; the target is getContentContainer, which subclasses may override.
    getContentContainer().add(child, 0);
    propagateListeners(child);
  }

  /**
   * Acts only when this component has a drag listener: the child gets the hand cursor and the same
   * listener for both button and motion events, so presses and drags on the child reach it.
   */
  protected void propagateListeners(BaseComponent child)
  {
    if (this.dragListener != null)
    {
      child.cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
      child.dragListener = this.dragListener;
      child.addMouseListener(this.dragListener);
      child.addMouseMotionListener(this.dragListener);
    }
  }

  public void refreshState()
  {
    // The cached image may have been scaled to the old size, so it is released here and loaded
    // again on the next paint.
    if (this.backgroundImage != null)
    {
      AppState.pageLoader.releaseImage(this.backgroundImage);
      this.backgroundImage = null;
    }
    // Resetting the flags first means a disabled component, or one with no alpha property, paints
    // normally.
    this.translucent = false;
    this.drawable = true;
    this.repaintPending = false;
    if ((this.enabled) && (this.model.hasProperty(alpha)))
    {
      int alphaValue = this.model.getInt(alpha);
      // Example: alpha 128 makes the component translucent with a pending rebuild, alpha 0 with
      // mode 0 makes it undrawable, and 255 leaves it opaque.
      if (alphaValue < 255) {
        // fully transparent without an alpha mode: nothing is drawn
        if ((alphaValue == 0) && (this.model.getByte(alphaMode) == 0))
        {
          this.drawable = false;
        }
        else
        {
          this.translucent = true;
          this.repaintPending = true;
        }
      }
    }
  }

  public void onUpdate(Object value) {}

  public void onScroll() {}

  public void onBoundsChanged(Rectangle bounds) {}

  public void reshape(int x, int y, int width, int height)
  {
    // refreshState runs only when the model's setBounds returns true, and it runs before the AWT
    // bounds change.
    if (this.model.setBounds(x, y, width, height)) {
      refreshState();
    }
    super.reshape(x, y, width, height);
  }

  public Dimension getMinimumSize()
  {
    return this.model.getSize();
  }

  public Dimension getPreferredSize()
  {
    // Models of type 18 use the inherited preferred-size calculation; all others report the
    // model's stored size.
    return this.model.getId(ID).type == 18 ? super.getPreferredSize() : this.model.getSize();
  }

  public void onLayout() {}

  public Container getContentContainer()
  {
    // addChild places children in whatever this method returns.
    return this;
  }

  public void setExpanded(boolean state) {}

  public void paint(Graphics graphics)
  {
    try
    {
      // Disabled or undrawable components skip their own content but still paint their children
      // through super.paint.
      if ((this.enabled) && (this.drawable))
      {
        Dimension size = getSize();
        // Each side is clamped to at least 1 so that neither the offscreen image nor the fallback
        // clip rectangle has a zero size.
        size.width = Math.max(1, size.width);
        size.height = Math.max(1, size.height);
        if (this.translucent)
        {
          // translucent content is rendered offscreen once and then filtered
          if (this.repaintPending)
          {
            // Cleared first, so later paints reuse cachedImage until refreshState sets the flag
            // again.
            this.repaintPending = false;
            Image image = createImage(size.width, size.height);
            Graphics imageGraphics = image.getGraphics();
            // The offscreen image is filled with GrayscaleFilter.BACKGROUND before the content is
            // drawn over it.
            imageGraphics.setColor(new Color(GrayscaleFilter.BACKGROUND));
            imageGraphics.fillRect(0, 0, size.width, size.height);
            paintContent(AppState.applyRenderHints(imageGraphics));
            imageGraphics.dispose();
            if (this.alphaFilter == null) {
              this.alphaFilter = new GrayscaleFilter(this.model, this);
            }
            // Alpha is read again on each rebuild, so a changed alpha shows once refreshState asks
            // for a rebuild.
            this.alphaFilter.setAlpha(this.model.getInt(alpha));
            this.cachedImage = createImage(new FilteredImageSource(image.getSource(), this.alphaFilter));
          }
          this.clipBounds = graphics.getClipBounds();
          if (this.clipBounds == null) {
            this.clipBounds = new Rectangle(0, 0, size.width, size.height);
          }
          // The source and destination rectangles are the same, so only the clipped region is
          // copied from the cache, at 1:1 scale.
          graphics.drawImage(this.cachedImage, this.clipBounds.x, this.clipBounds.y, this.clipBounds.x + this.clipBounds.width, this.clipBounds.y + this.clipBounds.height, this.clipBounds.x, this.clipBounds.y, this.clipBounds.x + this.clipBounds.width, this.clipBounds.y + this.clipBounds.height, null);
        }
        else
        {
          paintContent(AppState.applyRenderHints(graphics));
        }
      }
      // Children are painted after the component's own content, so they appear on top of it.
      super.paint(graphics);
    }
    catch (Exception e)
    {
      // Any exception is printed and swallowed; if it happens before super.paint, the children are
      // not painted in this call.
      e.printStackTrace();
    }
  }

  /**
   * Draws the subclass content, then lets the event handler draw over it through event 15 when
   * showOverlay is true.
   */
  private void paintContent(Graphics graphics)
  {
    paintSelf(graphics);
    if (this.showOverlay) {
      this.model.eventHandler.fireEvent(15, graphics, false);
    }
  }

  /**
   * Empty by default; subclasses draw their content here.
   */
  protected void paintSelf(Graphics graphics) {}

  public Dimension getSizeInternal()
  {
    return getSize();
  }

  public void release()
  {
    if (this.backgroundImage != null)
    {
      AppState.pageLoader.releaseImage(this.backgroundImage);
      this.backgroundImage = null;
    }
    // From here on model is null, so no method that reads it may be called on this component.
    this.model = null;
  }

  public void onDetach() {}

  public void onEnabledChanged(boolean state) {}

  public Dimension getTextSize(String text)
  {
    // This base version ignores the text and returns the component size.
    return getSize();
  }

  public void setVisible(boolean show)
  {
    // Showing fires event 1 on the model's handler before the component becomes visible; hiding
    // fires nothing, and setVisibleInternal changes visibility with no event at all.
    if (show) {
      this.model.eventHandler.fireEvent(1, null, true);
    }
    super.setVisible(show);
  }

  public void setVisibleInternal(boolean show)
  {
    super.setVisible(show);
  }

  /**
   * Adds the locations of each ancestor up to, but not including, the Form, changing point in
   * place; this component's own location is not added. Example: point (5, 5) with one parent at
   * (10, 20) inside a Form becomes (15, 25).
   */
  protected void toContainerOrigin(Point point)
  {
    Object parent = getParent();
    while ((parent != null) && (!(parent instanceof Form)))
    {
      Point location = ((Container)parent).getLocation();
      point.x += location.x;
      point.y += location.y;
      parent = ((Container)parent).getParent();
    }
  }

  public int getScrollX()
  {
    // Base components report no scroll offset.
    return 0;
  }

  public int getScrollY()
  {
    return 0;
  }

  protected final void paintGradientFill(Graphics graphics, int x, int y, int width, int height)
  {
    // Fill type 0 paints nothing, 1 paints a solid colour, and 2 paints a two-colour gradient
    // whose shape follows the gradient direction; other fill types also paint nothing.
    int fill = this.model.getByte(fillType);
    if (fill == 0) {
      return;
    }
    switch (fill)
    {
    case 1:
      graphics.setColor(this.model.getColor(fillColor).getValue());
      graphics.fillRect(x, y, width, height);
      break;
    case 2:
      // Each channel is interpolated separately in float and rounded for every line or shape.
      Color startColor = this.model.getColor(gradientStartColor).getValue();
      Color endColor = this.model.getColor(gradientEndColor).getValue();
      byte direction = this.model.getByte(gradientDirection);
      int red = startColor.getRed();
      int green = startColor.getGreen();
      int blue = startColor.getBlue();
      int endRed = endColor.getRed();
      int endGreen = endColor.getGreen();
      int endBlue = endColor.getBlue();
      switch (direction)
      {
      case 0:
      {
        // Direction 0 draws one vertical line per column, from the start colour at the left toward
        // the end colour. Example: red 0 to 200 over width 100 gives a step of 2, so column 50 is
        // red 100 and the last column stops one step short, at 198. A width of 0 makes the step
        // infinite, but the loop then never runs.
        float redStep = (float)(endColor.getRed() - red) / width;
        float greenStep = (float)(endColor.getGreen() - green) / width;
        float blueStep = (float)(endColor.getBlue() - blue) / width;
        for (int i = 0; i < width; i++)
        {
          graphics.setColor(new Color(Math.round(red + i * redStep), Math.round(green + i * greenStep), Math.round(blue + i * blueStep)));
          graphics.drawLine(i + x, y, i + x, y + height);
        }
        break;
      }
      case 1:
      {
        // Direction 1 uses the same interpolation with one horizontal line per row, from top to
        // bottom.
        float redStep = (float)(endColor.getRed() - red) / height;
        float greenStep = (float)(endColor.getGreen() - green) / height;
        float blueStep = (float)(endColor.getBlue() - blue) / height;
        for (int i = 0; i < height; i++)
        {
          graphics.setColor(new Color(Math.round(red + i * redStep), Math.round(green + i * greenStep), Math.round(blue + i * blueStep)));
          graphics.drawLine(x, i + y, x + width, i + y);
        }
        break;
      }
      case 3:
      {
        // Direction 3 changes colour half as fast over the longer side. Each pass draws two
        // fanning lines, one from the top-right corner in the start colour and one from the
        // bottom-left corner in the end colour, and the two halves meet near the diagonal.
        float factor = Math.max(width, height);
        float redStep = (endColor.getRed() - red) / factor * 0.5F;
        float greenStep = (endColor.getGreen() - green) / factor * 0.5F;
        float blueStep = (endColor.getBlue() - blue) / factor * 0.5F;
        int offset;
        if (height >= width)
        {
          // factor is reused here as the ratio of the shorter side to the longer, which scales the
          // offset along the shorter edge.
          factor = (float)width / height;
          for (int i = 0; i < height; i++)
          {
            offset = Math.round(i * factor);
            graphics.setColor(new Color(Math.round(red + i * redStep), Math.round(green + i * greenStep), Math.round(blue + i * blueStep)));
            graphics.drawLine(x + width - offset, y, x + width, i + y);
            graphics.setColor(new Color(Math.round(endRed - i * redStep), Math.round(endGreen - i * greenStep), Math.round(endBlue - i * blueStep)));
            graphics.drawLine(x, y + height - i, offset + x, y + height);
          }
        }
        else
        {
          factor = (float)height / width;
          for (int i = 0; i < width; i++)
          {
            offset = Math.round(i * factor);
            graphics.setColor(new Color(Math.round(red + i * redStep), Math.round(green + i * greenStep), Math.round(blue + i * blueStep)));
            graphics.drawLine(x + width - i, y, x + width, offset + y);
            graphics.setColor(new Color(Math.round(endRed - i * redStep), Math.round(endGreen - i * greenStep), Math.round(endBlue - i * blueStep)));
            graphics.drawLine(x, y + height - offset, x + i, y + height);
          }
        }
        // The dividing diagonal from top-left to bottom-right is drawn in the midpoint colour; for
        // red 0 and 200 that is 0 + round(100) = 100.
        graphics.setColor(new Color(Math.min(red, endColor.getRed()) + (int)Math.round(Math.abs(red - endColor.getRed()) * 0.5D), Math.min(green, endColor.getGreen()) + (int)Math.round(Math.abs(green - endColor.getGreen()) * 0.5D), Math.min(blue, endColor.getBlue()) + (int)Math.round(Math.abs(blue - endColor.getBlue()) * 0.5D)));
        graphics.drawLine(x, y, x + width, y + height);
        break;
      }
      case 2:
      {
        // Direction 2 mirrors direction 3: the start colour fans from the top-left corner and the
        // end colour from the bottom-right, and the midpoint line runs from bottom-left to
        // top-right.
        float factor = Math.max(width, height);
        float redStep = (endColor.getRed() - red) / factor * 0.5F;
        float greenStep = (endColor.getGreen() - green) / factor * 0.5F;
        float blueStep = (endColor.getBlue() - blue) / factor * 0.5F;
        int offset;
        if (height >= width)
        {
          factor = (float)width / height;
          for (int i = 0; i < height; i++)
          {
            offset = Math.round(i * factor);
            graphics.setColor(new Color(Math.round(red + i * redStep), Math.round(green + i * greenStep), Math.round(blue + i * blueStep)));
            graphics.drawLine(x, i + y, x + offset, y);
            graphics.setColor(new Color(Math.round(endRed - i * redStep), Math.round(endGreen - i * greenStep), Math.round(endBlue - i * blueStep)));
            graphics.drawLine(x + width - offset, y + height, x + width, y + height - i);
          }
        }
        else
        {
          factor = (float)height / width;
          for (int i = 0; i < width; i++)
          {
            offset = Math.round(i * factor);
            graphics.setColor(new Color(Math.round(red + i * redStep), Math.round(green + i * greenStep), Math.round(blue + i * blueStep)));
            graphics.drawLine(i + x, y, x, y + offset);
            graphics.setColor(new Color(Math.round(endRed - i * redStep), Math.round(endGreen - i * greenStep), Math.round(endBlue - i * blueStep)));
            graphics.drawLine(x + width, y + height - offset, x + width - i, y + height);
          }
        }
        graphics.setColor(new Color(Math.min(red, endColor.getRed()) + (int)Math.round(Math.abs(red - endColor.getRed()) * 0.5D), Math.min(green, endColor.getGreen()) + (int)Math.round(Math.abs(green - endColor.getGreen()) * 0.5D), Math.min(blue, endColor.getBlue()) + (int)Math.round(Math.abs(blue - endColor.getBlue()) * 0.5D)));
        graphics.drawLine(x, y + height, x + width, y);
        break;
      }
      case 4:
      {
        // Direction 4 fills nested rectangles that shrink toward the centre over half the longer
        // side, so the step is doubled. Example: width 100 and height 50 give 50 passes with ratio
        // 0.5, and pass 10 fills (x+10, y+5) at 80 by 40 in the start colour plus 10 steps.
        float factor = Math.max(width, height);
        float redStep = (endColor.getRed() - red) / factor * 2.0F;
        float greenStep = (endColor.getGreen() - green) / factor * 2.0F;
        float blueStep = (endColor.getBlue() - blue) / factor * 2.0F;
        int offset;
        if (height >= width)
        {
          int steps = height / 2;
          float ratio = (float)width / height;
          for (int i = 0; i < steps; i++)
          {
            offset = Math.round(i * ratio);
            graphics.setColor(new Color(Math.round(red + i * redStep), Math.round(green + i * greenStep), Math.round(blue + i * blueStep)));
            graphics.fillRect(x + offset, y + i, width - 2 * offset, height - 2 * i);
          }
        }
        else
        {
          int steps = width / 2;
          float ratio = (float)height / width;
          for (int i = 0; i < steps; i++)
          {
            offset = Math.round(i * ratio);
            graphics.setColor(new Color(Math.round(red + i * redStep), Math.round(green + i * greenStep), Math.round(blue + i * blueStep)));
            graphics.fillRect(x + i, y + offset, width - 2 * i, height - 2 * offset);
          }
        }
        break;
      }
      case 5:
      {
        // Direction 5 uses the same shrinking steps with ovals; the whole area is first filled
        // with the start colour so that the corners outside the largest oval are painted too.
        float factor = Math.max(width, height);
        float redStep = (endColor.getRed() - red) / factor * 2.0F;
        float greenStep = (endColor.getGreen() - green) / factor * 2.0F;
        float blueStep = (endColor.getBlue() - blue) / factor * 2.0F;
        graphics.setColor(startColor);
        graphics.fillRect(x, y, width, height);
        int offset;
        if (height >= width)
        {
          int steps = height / 2;
          factor = (float)width / height;
          for (int i = 0; i < steps; i++)
          {
            offset = Math.round(i * factor);
            graphics.setColor(new Color(Math.round(red + i * redStep), Math.round(green + i * greenStep), Math.round(blue + i * blueStep)));
            graphics.fillOval(x + offset, y + i, width - 2 * offset, height - 2 * i);
          }
        }
        else
        {
          int steps = width / 2;
          factor = (float)height / width;
          for (int i = 0; i < steps; i++)
          {
            offset = Math.round(i * factor);
            graphics.setColor(new Color(Math.round(red + i * redStep), Math.round(green + i * greenStep), Math.round(blue + i * blueStep)));
            graphics.fillOval(x + i, y + offset, width - 2 * i, height - 2 * offset);
          }
        }
        break;
      }
      }
    }
  }

  protected final void paintBackgroundImage(Graphics graphics, int x, int y, int width, int height)
  {
    try
    {
      // Style 0 centres the image, 1 stretches it and 2 tiles it; an empty image name draws
      // nothing.
      String imageName = this.model.getString(backgroundImageName);
      if (imageName.equals("")) {
        return;
      }
      byte style = this.model.getByte(backgroundImageStyle);
      // The image is loaded once and cached, and a stretched image is scaled to the area at load
      // time, so a new size only shows after refreshState releases the cache.
      if (this.backgroundImage == null)
      {
        this.backgroundImage = AppState.pageLoader.loadImage(imageName, this);
        if (style == 1) {
          this.backgroundImage = this.backgroundImage.getScaledInstance(width, height, AppState.renderLevel);
        }
      }
      // Nothing is drawn while no image is available.
      if (this.backgroundImage == null) {
        return;
      }
      int offsetX;
      int offsetY;
      int imageHeight;
      int row;
      switch (style)
      {
      case 1:
        graphics.drawImage(this.backgroundImage, x, y, this);
        break;
      case 0:
        // The centring offsets become negative when the image is larger than the area, which crops
        // it evenly on both sides; width 100 and image width 60 give an offset of 20.
        offsetX = (width - this.backgroundImage.getWidth(this)) / 2;
        offsetY = (height - this.backgroundImage.getHeight(this)) / 2;
        graphics.drawImage(this.backgroundImage, x + offsetX, y + offsetY, this);
        break;
      case 2:
        // tile the image over the area
        int imageWidth = this.backgroundImage.getWidth(this);
        int column = 0;
        imageHeight = this.backgroundImage.getHeight(this);
        row = 0;
        // Tile counts round up so that partial tiles cover the right and bottom edges. Example:
        // width 250 and image width 100 give 3 columns, and the last one draws only the left 50
        // pixels of the image.
        int columns = width / imageWidth;
        if (width % imageWidth > 0) {
          columns++;
        }
        int tileX = 0;
        int rows = height / imageHeight;
        if (height % imageHeight > 0) {
          rows++;
        }
        int tileY = 0;
        for (column = 0; column < columns; column++) {
          for (row = 0; row < rows; row++)
          {
            tileX = x + column * imageWidth;
            tileY = y + row * imageHeight;
            int tileWidth = Math.min(imageWidth, width - imageWidth * column);
            int tileHeight = Math.min(imageHeight, height - imageHeight * row);
            graphics.drawImage(this.backgroundImage, tileX, tileY, tileX + tileWidth, tileY + tileHeight, 0, 0, tileWidth, tileHeight, this);
          }
        }
      }
    }
    catch (Exception e)
    {
      // Failures while loading or drawing are printed and not passed on.
      e.printStackTrace();
    }
  }

  protected final void paintBevelBorder(Graphics graphics, int width, int height)
  {
    // Border style 0 draws nothing, 1 and 2 draw a two-pixel bevel with the same shape but
    // different colour sets, 3 draws overlapping outline rectangles, and 4 fills strips along the
    // edges.
    Border border = this.model.getBorder(BORDER);
    switch (border.style)
    {
    case 0:
      break;
    case 1:
      // The outer bottom and right edges are drawn first, then the outer top and left, the inner
      // top and left, and the inner bottom and right; later lines overwrite the corner pixels they
      // share.
      graphics.setColor(border.rightColor.getValue());
      graphics.drawLine(0, height - 1, width - 1, height - 1);
      graphics.drawLine(width - 1, 0, width - 1, height - 1);
      graphics.setColor(border.bottomColor.getValue());
      graphics.drawLine(0, 0, width - 2, 0);
      graphics.drawLine(0, 0, 0, height - 2);
      graphics.setColor(border.topColor.getValue());
      graphics.drawLine(1, 1, 1, height - 2);
      graphics.drawLine(1, 1, width - 2, 1);
      graphics.setColor(border.leftColor.getValue());
      graphics.drawLine(width - 2, 1, width - 2, height - 2);
      graphics.drawLine(1, height - 2, width - 2, height - 2);
      break;
    case 2:
      graphics.setColor(border.innerRightColor.getValue());
      graphics.drawLine(0, height - 1, width - 1, height - 1);
      graphics.drawLine(width - 1, 0, width - 1, height - 1);
      graphics.setColor(border.innerBottomColor.getValue());
      graphics.drawLine(0, 0, width - 2, 0);
      graphics.drawLine(0, 0, 0, height - 2);
      graphics.setColor(border.innerTopColor.getValue());
      graphics.drawLine(1, 1, 1, height - 2);
      graphics.drawLine(1, 1, width - 2, 1);
      graphics.setColor(border.innerLeftColor.getValue());
      graphics.drawLine(width - 2, 1, width - 2, height - 2);
      graphics.drawLine(1, height - 2, width - 2, height - 2);
      break;
    case 3:
      // The shadow outlines cover the outer edge and the ring one pixel inside it; the highlight
      // rectangle, one pixel smaller from the origin, then repaints the outer top and left edges
      // and the inner right and bottom edges.
      graphics.setColor(border.shadowColor.getValue());
      graphics.drawRect(0, 0, width - 1, height - 1);
      graphics.drawRect(1, 1, width - 3, height - 3);
      graphics.setColor(border.highlightColor.getValue());
      graphics.drawRect(0, 0, width - 2, height - 2);
      break;
    case 4:
      // Each strip is filled only when its margin is positive, and the margin value sets how thick
      // the strip is.
      graphics.setColor(border.backgroundColor.getValue());
      if (border.leftMargin > 0) {
        graphics.fillRect(0, 0, width, border.leftMargin);
      }
      if (border.topMargin > 0) {
        graphics.fillRect(0, 0, border.topMargin, height);
      }
      if (border.rightMargin > 0) {
        graphics.fillRect(0, height - border.rightMargin, width, border.rightMargin);
      }
      if (border.bottomMargin > 0) {
        graphics.fillRect(width - border.bottomMargin, 0, border.bottomMargin, height);
      }
      break;
    }
  }

  /**
   * Mouse listener for rich-text links: moving over a link whose actionType is not zero shows the
   * hand cursor, and moving off it restores the component's cursor; pressing such a link hands it
   * to pageLoader.handleAction, and dragging does nothing.
   */
  class ComponentMouseListener extends MouseAdapter
    implements MouseMotionListener
  {
    private final BaseComponent component = BaseComponent.this;

    ComponentMouseListener() {}

    public void mouseMoved(MouseEvent event)
    {
      LinkAction link = this.component.model.getRichText(richText).linkAt(event.getPoint());
      if ((link != null) && (link.actionType != 0)) {
        this.component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      } else {
        this.component.setCursor(this.component.cursor);
      }
    }

    public void mousePressed(MouseEvent event)
    {
      LinkAction link = this.component.model.getRichText(richText).linkAt(event.getPoint());
      if ((link != null) && (link.actionType != 0)) {
        AppState.pageLoader.handleAction(link);
      }
    }

    public void mouseDragged(MouseEvent event) {}
  }
}
