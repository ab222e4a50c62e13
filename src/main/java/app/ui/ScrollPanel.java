/*
 * Scrollable container component. Its ScrollContent viewport holds a ScrollTrack, and callers add
 * children to that track through getContentContainer. On each bounds change, updateBars grows the
 * model's content size to cover the visible area and rebuilds the vertical and horizontal
 * ScrollBars as needed. onBoundsChanged then lays bars and viewport out in 16 px strips, and
 * ScrollContent shifts the track by the bar values. Model updates to orientation, step and scroll
 * position are pushed into the bars and surfaces through onUpdate. The package-level static
 * accessors give ScrollContent and ScrollTrack access to the private parts.
 */
package app.ui;

import java.awt.Adjustable;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class ScrollPanel extends BaseComponent implements MouseWheelListener
{
    private ScrollBar verticalBar;
    private ScrollBar horizontalBar;
    private ScrollTrack track;
    private ScrollContent content;

    public ScrollPanel(ComponentModel model)
    {
        super(model);

        enabled = false;

        addMouseWheelListener(this);
    }

    /**
     * Moves only the vertical bar, by unit increment times wheel rotation; three notches at step
     * 10 move 30.
     */
    public void mouseWheelMoved(MouseWheelEvent e)
    {
        if (verticalBar != null)
        {
            verticalBar.setValue(
                verticalBar.getValue() + verticalBar.getUnitIncrement() * e.getWheelRotation());
        }
    }

    public void setCursor(Cursor aCursor)
    {
        super.setCursor(aCursor);

        if (verticalBar != null)
        {
            // Bars keep the default cursor whatever cursor the panel gets.
            verticalBar.setCursor(Cursor.getDefaultCursor());
        }
        if (horizontalBar != null)
        {
            horizontalBar.setCursor(Cursor.getDefaultCursor());
        }
    }

    public void refreshState()
    {
        super.refreshState();

        if (track != null)
            track.refreshState();
        if (content != null)
            content.refreshState();
        if (verticalBar != null)
            verticalBar.refreshState();
        if (horizontalBar != null)
            horizontalBar.refreshState();
    }

    public Dimension getSizeInternal()
    {
        // With orientation 1 the size is the track's, otherwise the viewport's; both must already
        // exist.
        return model.getByte(ORIENTATION) == 1 ?
                track.getSize() :
                content.getSize();
    }

    @Override
    public void onUpdate(Object aKey)
    {
        if (aKey.equals(ORIENTATION))
        {
            final byte orientation = model.getByte(ORIENTATION);
            content.updateOrientation(orientation);
            track.updateOrientation(orientation);
        }
        else if (aKey.equals(SCROLL_STEP))
        {
            final int scrollStep = model.getInt(SCROLL_STEP);
            if (verticalBar != null)
            {
                verticalBar.setStep(scrollStep);
            }
            if (horizontalBar != null)
            {
                horizontalBar.setStep(scrollStep);
            }
        }
        else if (aKey.equals(SCROLL_X))
        {
            final int scrollX = model.getInt(SCROLL_X);
            // A requested position beyond the bar's maximum is ignored, not clamped.
            if (horizontalBar != null && horizontalBar.getMaximum() >= scrollX)
            {
                horizontalBar.setValue(scrollX);
            }
        }
        else if (aKey.equals(SCROLL_Y))
        {
            final int scrollY = model.getInt(SCROLL_Y);
            if (verticalBar != null && verticalBar.getMaximum() >= scrollY)
            {
                verticalBar.setValue(scrollY);
            }
        }
    }

    /**
     * Creates the viewport, and with it the track, on first call, then sets which surface is
     * active. Children go into the track that is returned. onBoundsChanged and
     * onUpdate(ORIENTATION) need this to have run first.
     */
    public Container getContentContainer()
    {
        if (content == null)
        {
            content = new ScrollContent(this, model);
            add(content);

            onUpdate(ORIENTATION);
        }
        return track;
    }

    /**
     * Returns the current horizontal scroll offset, 0 without a bar; getScrollY does the same
     * vertically.
     */
    public int getScrollX()
    {
        if (horizontalBar == null)
            return 0;

        return horizontalBar.getValue();
    }

    public int getScrollY()
    {
        if (verticalBar == null)
            return 0;

        return verticalBar.getValue();
    }

    public final void updateBars(Rectangle bounds)
    {
        int contentHeight = model.getInt(CONTENT_HEIGHT);
        int contentWidth = model.getInt(CONTENT_WIDTH);

        // Grow the content so that it fills at least the visible area
        boolean resize = false;

        // The checks run in order, and only the first match applies. For example, bounds 300x200
        // and content 280x400 miss the first three checks. Width 280 is below 284, so it grows to
        // 284.
        if (contentHeight < bounds.height && contentWidth < bounds.width)
        {
            contentHeight = bounds.height;
            contentWidth = bounds.width;

            resize = true;
        }
        else if (contentWidth == bounds.width && contentHeight < bounds.height)
        {
            contentHeight = bounds.height;

            resize = true;
        }
        else if (contentHeight == bounds.height && contentWidth < bounds.width)
        {
            contentWidth = bounds.width;

            resize = true;
        }
        else if (contentWidth < bounds.width - 16)
        {
            contentWidth = bounds.width - 16;

            resize = true;
        }
        else if (contentHeight < bounds.height - 16)
        {
            contentHeight = bounds.height - 16;

            resize = true;
        }

        if (resize)
        {
            model.setInt(CONTENT_HEIGHT, contentHeight);
            model.setInt(CONTENT_WIDTH, contentWidth);
        }

        // When one bar is needed it takes 16 px, so the other bar is needed once content exceeds
        // the reduced space. Continuing the example, height 400 > 200 needs a vertical bar, and
        // width 284 > 284 is false, so no horizontal bar.
        if (contentHeight > bounds.height && contentWidth > bounds.width)
        {
            rebuildBars(true, true, bounds, contentHeight, contentWidth);
        }
        else if (contentHeight > bounds.height)
        {
            rebuildBars(true, contentWidth > bounds.width - 16, bounds, contentHeight, contentWidth);
        }
        else if (contentWidth > bounds.width)
        {
            rebuildBars(contentHeight > bounds.height - 16, true, bounds, contentHeight, contentWidth);
        }
        else
        {
            rebuildBars(false, false, bounds, contentHeight, contentWidth);
        }
    }

    public final void rebuildBars(boolean aCreateVBar, boolean aCreateHBar,
                                  Rectangle bounds, int contentHeight, int contentWidth)
    {
        // Existing bars are always discarded and new ones built, even when the same set is needed.
        if (verticalBar != null)
        {
            remove(verticalBar);
            verticalBar = null;
        }
        if (horizontalBar != null)
        {
            remove(horizontalBar);
            horizontalBar = null;
        }

        if (aCreateVBar)
        {
            createVerticalBar(aCreateHBar, bounds, contentHeight, contentWidth);
        }

        if (aCreateHBar)
        {
            createHorizontalBar(aCreateVBar, bounds, contentHeight, contentWidth);
        }

        repaint();
    }

    public void createVerticalBar(boolean createHBar,
                                  Rectangle bounds, int contentHeight, int contentWidth)
    {
        // Scroll range is the overflow plus 16 when a horizontal bar covers the bottom strip. The
        // ratio is visible length over content length. For example, content 1000, bounds 400 and
        // both bars give maximum 616 and ratio 384 / 1000 = 0.384.
        int iMax = contentHeight - bounds.height + (createHBar ? 16 : 0);
        int iRatio = bounds.height - (createHBar ? 16 : 0);

        verticalBar = new ScrollBar(Adjustable.VERTICAL,
                0, iMax, (double) iRatio / (double) contentHeight,
                model.getInt(SCROLL_STEP), this);

        add(verticalBar);

        verticalBar.refreshState();
    }

    public void createHorizontalBar(boolean createVBar,
                                    Rectangle bounds, int contentHeight, int contentWidth)
    {
        int iMax = contentWidth - bounds.width + (createVBar ? 16 : 0);
        int iRatio = bounds.width - (createVBar ? 16 : 0);

        horizontalBar = new ScrollBar(Adjustable.HORIZONTAL,
                0, iMax, (double) iRatio / (double) contentWidth,
                model.getInt(SCROLL_STEP), this);

        add(horizontalBar);

        horizontalBar.refreshState();
    }

    /**
     * Bars are decided first, then placed along the right and bottom 16 px edges. The viewport
     * fills what is left, and its layout resizes and repositions the track.
     */
    public void onBoundsChanged(Rectangle aBounds)
    {
        updateBars(aBounds);

        if (verticalBar != null)
        {
            verticalBar.setLocation(aBounds.width - 16, 0);
            verticalBar.setSize(16, aBounds.height - (horizontalBar != null ? 16 : 0));
        }

        if (horizontalBar != null)
        {
            horizontalBar.setLocation(0, aBounds.height - 16);
            horizontalBar.setSize(aBounds.width - (verticalBar != null ? 16 : 0), 16);
        }

        content.setLocation(0, 0);
        content.setSize(aBounds.width - (verticalBar != null ? 16 : 0),
                        aBounds.height - (horizontalBar != null ? 16 : 0));

        content.layoutContent(aBounds);
    }

    public void onScroll()
    {
        content.updateScroll(false);
    }

    public void fitContent()
    {
        // The rectangle starts at 0,0 with the panel's size and is widened by the bounds of each
        // direct child of this panel (deep is false).
        Rectangle r = new Rectangle(getSize());

        Form form = getRootPanel();
        PageList l = form.components.findAll(model.getId(ID), false);

        for (int i = 0; i < l.count; i++)
        {
            r.add(l.items[i].getBounds());
        }

        // Only width and height are kept; the scroll position returns to the top-left.
        r.setLocation(0, 0);

        model.setInt(SCROLL_X, 0);
        model.setInt(SCROLL_Y, 0);

        model.setInt(CONTENT_WIDTH, r.width);
        model.setInt(CONTENT_HEIGHT, r.height);

        // The model changes are left clean before the track is resized to the new content size.
        model.setDirty(false);

        content.updateScroll(true);
    }

	/**
	 * Package-level accessors for the private track, viewport and bars, used by ScrollContent.
	 */
	static ScrollTrack setTrack(ScrollPanel panel, ScrollTrack newTrack)
	{
		return panel.track = newTrack;
	}

	static ScrollTrack getTrack(ScrollPanel panel)
	{
		return panel.track;
	}

	static ScrollBar getVerticalBar(ScrollPanel panel)
	{
		return panel.verticalBar;
	}

	static ScrollContent getContent(ScrollPanel panel)
	{
		return panel.content;
	}

	static ScrollBar getHorizontalBar(ScrollPanel panel)
	{
		return panel.horizontalBar;
	}
}
