package ice.ri.common.dialog.awt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.EventListener;

/**
 * Container that scrolls a Component, painting it through a view
 * with horizontal and vertical scrollbars.
 */

public class ScrollContainer extends Panel 
	implements AdjustmentListener, MouseListener, KeyListener
{
	private Component content;
	private Scrollbar vertical;
	private Scrollbar horizontal;
	private TheImpl view;

	/**
	 * Sets up the view and scrollbars for the given component.
	 *
	 * @param	content	scrolled Component
	 */
	public void init(Component content)
	{
		// Must be called before the container is laid out, because doLayout and the listeners use
		// view and both scrollbars.
		this.content = content;
		view = new TheImpl(content);
		view.addMouseListener(this);
		view.addKeyListener(this);

		setLayout(new BorderLayout());
		horizontal = new Scrollbar(Scrollbar.HORIZONTAL);
		vertical = new Scrollbar(Scrollbar.VERTICAL);
		horizontal.addAdjustmentListener(this);
		vertical.addAdjustmentListener(this);
		// Must run after the scrollbars exist, because they are passed to the wheel listener.
		configureMouseWheel();
		add(view, BorderLayout.CENTER);
		add(horizontal, BorderLayout.SOUTH);
		add(vertical, BorderLayout.EAST);
	}

	private void configureMouseWheel()
	{
		try {
			// Probes for wheel events. If the class is absent, the ClassNotFoundException handler
			// skips wheel support entirely.
			Class.forName("java.awt.event.MouseWheelEvent");
			try {
				Constructor[] construct = Class.forName(
						"ice.util.awt.jdk14.AWTMouseWheelListener").getConstructors();

				// The wheel listener classes are only reached through reflection
				Object[] initargs = { vertical, horizontal };
				Object removeme    = null;
				// Uses the first public constructor, passing the vertical and horizontal
				// scrollbars.
				EventListener primary = (EventListener)construct[0].newInstance(initargs);
				addWheelListener(primary,  view);
				addWheelListener(primary,  vertical);
				addWheelListener(primary,  horizontal);

				if (ice.debug.Debug.trace) {
					ice.debug.Debug.trace("MouseWheel support found and configured.");
				}
			} catch (Throwable e) {
				if (ice.debug.Debug.trace) {
					ice.debug.Debug.trace("MouseWheel support found, but error occurred during configuration.");
				}
				if (ice.debug.Debug.ex) {
					ice.debug.Debug.ex(e);
				}
			}
		} catch (ClassNotFoundException e) {
			if (ice.debug.Debug.trace) {
				ice.debug.Debug.trace("MouseWheel support not found.");
			}
		}
	}

	private void addWheelListener(Object primary, Object secondary)
	  throws Throwable
	{
		Class cl    = Class.forName("java.awt.event.MouseWheelListener");
		// The method is looked up on each target's runtime class, so the view and both scrollbars
		// each register the same listener.
		Method method    = secondary.getClass().getMethod("addMouseWheelListener",new Class[] {cl});
		method.invoke(secondary, new Object[] {primary});
	}
	
	/**
	 * Updates view when scrollbars modified.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		syncScroll();
	}

	/**
	 * Mouse is ignored, don't propagate it.
	 */
	public void mouseClicked(MouseEvent event) {}
	/**
	 * Gives the view the keyboard focus.
	 */
	public void mousePressed(MouseEvent event) {
		// Pressing gives the view focus so that arrow keys reach keyPressed.
		view.requestFocus();
	}
	/**
	 * Mouse is ignored, don't propagate it.
	 */
	public void mouseReleased(MouseEvent event) {}
	/**
	 * Mouse is ignored, don't propagate it.
	 */
	public void mouseEntered(MouseEvent event) {}
	/**
	 * Mouse is ignored, don't propagate it.
	 */
	public void mouseExited(MouseEvent event) {}

	/**
	 * Handle arrow keys.
	 */
	public void keyPressed(KeyEvent e)
	{
		int dx = 0;
		int dy = 0;
		switch (e.getKeyCode()) {
			case KeyEvent.VK_LEFT:
				dx = -horizontal.getUnitIncrement();
				break;
			case KeyEvent.VK_RIGHT:
				dx = horizontal.getUnitIncrement();
				break;
			case KeyEvent.VK_UP:
				dy = -vertical.getUnitIncrement();
				break;
			case KeyEvent.VK_DOWN:
				dy = vertical.getUnitIncrement();
				break;
		}
		// Scrollbar.setValue clamps to the valid range, so repeated arrows stop at the edge.
		if (dx != 0) horizontal.setValue(horizontal.getValue() + dx);
		if (dy != 0) vertical.setValue(vertical.getValue() + dy);
		if (dx != 0 || dy != 0) syncScroll();
	}
	/**
	 * Key is ignored, don't propagate it.
	 */
	public void keyReleased(KeyEvent event) {}
	/**
	 * Key is ignored, don't propagate it.
	 */
	public void keyTyped(KeyEvent event) {}

	/**
	 * @see java.awt.Component#layout
	 */
	public void doLayout()
	{
		super.doLayout();
		updateScrollbars();
	}

	/**
	 * Call me if child resized or component you are scrolling is modified.
	 * Sets up the scrollbar values and increments.
	 */
	public void updateScrollbars()
	{
		Dimension viewSize = view.getSize();
		
		// Visible amount is the view size and maximum is the content size. Content 800 wide in a
		// 300-wide view gives values 0 to 500.
		horizontal.setValues(horizontal.getValue(),
		                     viewSize.width, 
									0,
									content.getSize().width);

		vertical.setValues(vertical.getValue(),
		                   viewSize.height,
							   0,
							   content.getSize().height);

		horizontal.setUnitIncrement(20);
		vertical.setUnitIncrement(20);
		// One block step scrolls one full view.
		horizontal.setBlockIncrement(viewSize.width);
		vertical.setBlockIncrement(viewSize.height);
	}

	/**
	 * Moves the view to the scrollbar positions and repaints.
	 */
	private void syncScroll()
	{
		// Negated because the view translates its graphics by sx and sy. A value of 100 shifts the
		// content 100 pixels left.
		view.sx = -horizontal.getValue();
		view.sy = -vertical.getValue();
		view.repaint();
		repaint();
	}
}
