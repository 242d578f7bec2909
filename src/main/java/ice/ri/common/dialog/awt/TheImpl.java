package ice.ri.common.dialog.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * This is what actually paints the target component on paint().
 */
class TheImpl extends Component 
	implements FocusListener
{
	private Component target;
	int sx, sy; // current scroll position 

	TheImpl(Component target)
	{
		this.target = target;
		addFocusListener(this);
	}

	public void focusGained(FocusEvent e)
	{
		// Target and view are repainted together so the view shows the target's current state.
		target.repaint();
		repaint();
	}

	public void focusLost(FocusEvent e)
	{
	}

	public boolean isFocusTraversable()
	{
		return true;
	}

	/**
	 * Paints the target directly into this component. The target is never added as a child here.
	 */
	public void paint(Graphics g)
	{
		int dx = 0; // component x offset
		int dy = 0; // component y offset

		// get bounds of target
		int w = target.getSize().width;
		int h = target.getSize().height;
		
		// determine offset for centering
		Dimension size = getSize();
		// Content smaller than the view is centred. A target 200 wide in a 300-wide view gives dx
		// = 50.
		if (w < size.width) dx = (size.width - w) / 2;
		if (h < size.height) dy = (size.height - h) / 2;

		// move gfx context
		g.translate(sx + dx, sy + dy);

		// draw target
		target.paint(g);

		// return gfx context to original position
		g.translate(-sx - dx, -sy - dy);
	}
}
