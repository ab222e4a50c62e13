/*
 * Surface that carries a ScrollPanel's children; ScrollContent moves it by negative scroll
 * offsets. It forwards mouse clicks to the owner's clickHandler, is active only when orientation
 * is 1, and paints the owner's gradient and background.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;

class ScrollTrack extends Surface
{
	private final ScrollPanel owner;

	public ScrollTrack(ScrollPanel iOwner, ComponentModel aModel)
	{
		super(aModel);

		owner = iOwner;

		addMouseListener(iOwner.clickHandler);
	}

	public void updateOrientation(byte value)
	{
		active = parentModel.getByte(PropertyKeys.ORIENTATION) == 1;
	}

	public void paintContent(Graphics g)
	{
		Dimension d = getSize();

		owner.paintGradientFill(g, 0, 0, d.width, d.height);
		owner.paintBackgroundImage(g, 0, 0, d.width, d.height);
	}
}
