/*
 * Shows one Form in a frame. The page sits at a fixed size in a null-layout content pane, or
 * inside a scroll pane when layoutMode is not 0. Showing the frame registers it in
 * AppState.openDialogs. Hiding it, including through the window's close button, releases the page,
 * deregisters the frame and disposes it. In fixed layout, resizing the content pane writes the new
 * size back into the page model.
 */
package app.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Frame that shows one Form. While visible it is registered in AppState.openDialogs under its
 * key.
 */
public class PageFrame extends JFrame implements WindowHost, PropertyKeys,
    ComponentListener
{
    private String key;
    private Form page;
    private byte layoutMode;
    private JPanel contentPane;
    
    /**
     * Makes the teardown in setVisible(false) run at most once; later hides only hide.
     */
    private boolean pageActive = true;

    public PageFrame(String caption, String aKey, byte aLayoutMode)
    {
        super(caption);

        key = aKey;
        layoutMode = aLayoutMode;

        // Null layout: in mode 0 the page keeps its own bounds inside the pane.
        contentPane = new JPanel(null);
        contentPane.setDoubleBuffered(true);
        contentPane.setBackground(Color.white);
        contentPane.addComponentListener(this);
        setContentPane(contentPane);

        try
        {
            // Any failure loading the icon is ignored and the frame keeps the default icon.
            setIconImage(AppState.pageLoader.loadImage("xpage.gif", this));
        }
        catch (Exception x)
        {
        }

        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // Closing hides the frame; setVisible(false) does the page teardown and disposes it.
                setVisible(false);
            }

            public void windowClosed(WindowEvent e)
            {
                dispose();
            }
        });
    }

    public void showPage(Form iPage)
    {
        page = iPage;
        page.host = this;
        Dimension size = new Dimension(page.model.getInt(PropertyKeys.WIDTH),
                page.model.getInt(PropertyKeys.HEIGHT));
        contentPane.setSize(size);
        contentPane.setPreferredSize(size);

        // Mode 0 places the page directly at its model size. Any other mode wraps it in a scroll
        // pane that the 1x1 grid stretches over the content pane; the extra 16 px leaves room for
        // the scroll bars.
        if (layoutMode == 0)
        {
            contentPane.setLayout(null);
            contentPane.add(page);
        }
        else
        {
            contentPane.setLayout(new GridLayout(1, 1));
            JScrollPane scrollPane = new JScrollPane(page);
            scrollPane.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);
            scrollPane.setSize(size.width + 16, size.height + 16);
            contentPane.add(scrollPane);
        }
    }

    public void setVisible(boolean b)
    {
        // The frame is shown or hidden first; registration and teardown follow.
        super.setVisible(b);

        if (b)
        {
            AppState.openDialogs.put(key, this);
        }
        else if (pageActive)
        {
            // Order matters: the page is released and detached before the frame leaves openDialogs
            // and is disposed.
            pageActive = false;
            page.release();
            page = null;
            removeAll();

            AppState.openDialogs.remove(key);
            dispose();
        }
    }

    /**
     * Fires for the content pane only. In mode 0 its size becomes the page model's WIDTH and
     * HEIGHT, the model is marked dirty and the change is applied.
     */
    public void componentResized(ComponentEvent e)
    {
        if (layoutMode == 0 && page != null)
        {
            Dimension size = contentPane.getSize();

            page.model.setInt(PropertyKeys.WIDTH, size.width);
            page.model.setInt(PropertyKeys.HEIGHT, size.height);

            page.model.setDirty(true);
            page.model.apply();
        }
    }

    public void componentMoved(ComponentEvent e)
    {
    }

    public void componentShown(ComponentEvent e)
    {
    }

    public void componentHidden(ComponentEvent e)
    {
    }
}
