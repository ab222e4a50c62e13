/*
 * Forms the visible viewport of a ScrollPanel. On creation it builds the panel's ScrollTrack and
 * adds it as its only child. updateScroll turns the panel's scroll bar values into a negative
 * offset for the track, so the part of the content under the bars shows through. It paints the
 * owner's gradient and background image and overrides update, validate and invalidate to do
 * nothing.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

class ScrollContent extends Surface
{
    private final ScrollPanel owner;

    ScrollContent(ScrollPanel iOwner, ComponentModel aModel)
    {
        super(aModel);

        owner = iOwner;

        ScrollPanel.setTrack(iOwner, new ScrollTrack(iOwner, aModel));
        add(ScrollPanel.getTrack(iOwner));
    }

    public void updateOrientation(byte orientation)
    {
        // Active only when the panel model's orientation is 0; the orientation argument is not
        // read.
        active = parentModel.getByte(PropertyKeys.ORIENTATION) == 0;
    }

    public void layoutContent(Rectangle bounds)
    {
        updateScroll(true);
    }

    public void updateScroll(boolean aResize)
    {
        int iContentWidth = parentModel.getInt(PropertyKeys.CONTENT_WIDTH);
        int iContentHeight = parentModel.getInt(PropertyKeys.CONTENT_HEIGHT);

        double offsetY = 0;
        double offsetX = 0;

        if (ScrollPanel.getVerticalBar(owner) != null)
        {
            // Maps the bar value onto the hidden part of the content. For example, content height
            // 1000, viewport 400, bar maximum 600 and value 300 give (1000 - 400) / 600 * 300 =
            // 300, so the track moves to y = -300.
            offsetY = (iContentHeight - ScrollPanel.getContent(owner).getSize().height) /
                    (double) ScrollPanel.getVerticalBar(owner).getMaximum() *
                    ScrollPanel.getVerticalBar(owner).getValue();
        }
        if (ScrollPanel.getHorizontalBar(owner) != null)
        {
            offsetX = (iContentWidth - ScrollPanel.getContent(owner).getSize().width) /
                    (double) ScrollPanel.getHorizontalBar(owner).getMaximum() *
                    ScrollPanel.getHorizontalBar(owner).getValue();
        }

        // The track is resized to the model's content size only on layout; scrolling alone just
        // moves it.
        if (aResize)
        {
            ScrollPanel.getTrack(owner).setSize(iContentWidth, iContentHeight);
        }

        ScrollPanel.getTrack(owner).setLocation(-(int) Math.round(offsetX),
                -(int) Math.round(offsetY));
    }

    public void paintContent(Graphics g)
    {
        Dimension d = getSize();

        owner.paintGradientFill(g, 0, 0, d.width, d.height);
        owner.paintBackgroundImage(g, 0, 0, d.width, d.height);
    }

    public void update(Graphics g)
    {
        /*
         * Skip paint event.
         */
    }

    public void validate()
    {
        /*
         * Skip layout event.
         */
    }

    public void invalidate()
    {
        /*
         * Skip layout event.
         */
    }
}
