package app.ui;

import java.awt.LayoutManager;

/**
 * The contentpanel ist the space where all grid components reside.
 * 
 * 
 */
class GridContentPanel extends TransparentPanel{
	/**
	 * Reference to the outer class.
	 */
	private final ScrollGridPanel owner;

	/**
	 * Creates the contentpanel for the scrollable clip.
	 * 
	 * @param owner  a reference to the outer class(the used scrollclip).
	 * @param layout  the layout manager to use.
	 */
	public GridContentPanel(ScrollGridPanel owner, LayoutManager layout){
		super();
		this.owner = owner;
		// A null layout, as the viewport uses, leaves children where setBounds or setLocation puts
		// them.
		setLayout(layout);
	}
}
