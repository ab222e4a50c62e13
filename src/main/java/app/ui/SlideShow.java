/*
 * Shows one of several ContentPanels at a time, chosen by the model's CURRENT_INDEX, and cycles
 * through them on a daemon thread. Panels register through addPanel into the slot named by their
 * PANEL_INDEX. The thread starts once as many distinct panels as PANEL_COUNT have arrived. The
 * running flag is shared between the thread and release and stops the loop. Bounds changes resize
 * every panel to the show's size.
 */
package app.ui;

import java.awt.Cursor;
import java.awt.Rectangle;

public class SlideShow extends BaseComponent implements Runnable
{
    /**
     * Direction of travel; it turns false only in BOUNCE mode at the last panel.
     */
    private boolean forward = true;
    /**
     * Distinct panels added so far; it drives the wrap point in run.
     */
    private int panelCount = 0;
    private int cycleCount = 0;
    private int currentIndex = 0;
    /**
     * Sized from PANEL_COUNT at construction, so each PANEL_INDEX must lie in 0..PANEL_COUNT-1.
     */
    private ContentPanel[] panels;
    private Thread thread;
    /**
     * Volatile, so a release on another thread is seen by the loop after its current sleep.
     */
    private volatile boolean running = true;

    public SlideShow(ComponentModel aModel)
    {
        super(aModel);

        enabled = false;
        panels = new ContentPanel[aModel.getInt(PANEL_COUNT)];
    }

    public void onBoundsChanged(Rectangle aBounds)
    {
        for (int i = 0; i < panels.length; i++)
        {
            if (panels[i] != null)
            {
                panels[i].model.setInt(PropertyKeys.WIDTH, aBounds.width);
                panels[i].model.setInt(PropertyKeys.HEIGHT, aBounds.height);

                // Each panel model takes the show's width and height, is marked clean and has the
                // change applied.
                panels[i].model.setDirty(false);
                panels[i].model.apply();
            }
        }
    }

    public void onUpdate(Object aKey)
    {
        if (aKey.equals(CURRENT_INDEX))
        {
            currentIndex = model.getInt(CURRENT_INDEX);
            updateVisibility();
        }
    }

    private void updateVisibility()
    {
        for (int i = 0; i < panels.length; i++)
        {
            if (panels[i] != null)
            {
                boolean bEnable = (panels[i].model.getInt(PANEL_INDEX) == currentIndex);

                // setVisible is called only for panels whose state actually changes.
                if (panels[i].isVisible() != bEnable)
                {
                    panels[i].setVisible(bEnable);
                }
            }
        }
        repaint();
    }

    public void addPanel(ContentPanel aPanel)
    {
        int iIdx = aPanel.model.getInt(PANEL_INDEX);
        // A second panel with an index already taken is ignored and not added.
        if (panels[iIdx] == null)
        {
            panelCount++;
            panels[iIdx] = aPanel;

            add(aPanel);

            propagateListeners(aPanel);

            updateVisibility();

            // The thread starts once, when the last missing slot fills; with fewer panels the show
            // never cycles.
            if (panelCount == model.getInt(PANEL_COUNT))
            {
                thread = new Thread(this);
                thread.setDaemon(true);
                thread.start();
            }
        }
    }

    /**
     * Waits for the current panel's DELAY, then advances. With BOUNCE and 3 panels the order is
     * 0,1,2,1,0,1,... and each return to 0 counts a cycle. Without BOUNCE it wraps 2 -> 0 and
     * counts a cycle there. A CYCLE_COUNT of 0 runs until released. A show that ends stays on the
     * page; the page releases it.
     */
    public void run()
    {
        while (running)
        {
            try
            {
                ContentPanel panel = panels[model.getInt(CURRENT_INDEX)];
                panel.model.loader.release();

                Thread.sleep(panel.model.getInt(DELAY));

                // Checked again after the sleep, so a release during the delay does not advance
                // the show.
                if (running)
                {
                    int iNewIdx = 0;
                    if (forward)
                    {
                        iNewIdx = model.getInt(CURRENT_INDEX) + 1;
                        if (iNewIdx == panelCount)
                        {
                            if (model.getBoolean(BOUNCE))
                            {
                                forward = false;
                                // With 3 panels, index 2 gives 3, which equals panelCount, so the
                                // show turns back to 1.
                                iNewIdx -= 2;
                            }
                            else
                            {
                                cycleCount++;
                                iNewIdx = 0;
                            }
                        }
                    }
                    else
                    {
                        iNewIdx = model.getInt(CURRENT_INDEX) - 1;
                        if (iNewIdx < 0 && model.getBoolean(BOUNCE))
                        {
                            cycleCount++;
                            forward = true;
                            iNewIdx = 1;
                        }
                    }

                    // When the limit is reached, CURRENT_INDEX is left on the last panel shown.
                    if (model.getInt(CYCLE_COUNT) != 0 && cycleCount >= model.getInt(CYCLE_COUNT))
                    {
                        running = false;
                    }
                    else
                    {
                        model.setInt(CURRENT_INDEX, iNewIdx);
                    }
                }
            }
            catch (Exception x)
            {
                // Any exception, including an interrupt during sleep, ends the loop for good.
                x.printStackTrace();
                running = false;
            }
        }
    }

    public void release()
    {
        if (thread != null)
        {
            // Only signals the loop; the thread may still finish its current sleep after release
            // returns.
            running = false;
        }

        super.release();
    }

    public void setCursor(Cursor aCursor)
    {
        super.setCursor(aCursor);
        // Every added panel takes the same cursor as the show.
        for (int i = 0; i < panels.length; i++)
        {
            if (panels[i] != null)
                panels[i].setCursor(aCursor);
        }
    }
}
