// Stand-in for the engine's mouse wheel support: a wheel turn moves a scrollbar.
package ice.util.awt.jdk14;

import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class AWTMouseWheelListener implements MouseWheelListener {
	private Scrollbar vertical;
	private Scrollbar horizontal;

	public AWTMouseWheelListener(Scrollbar vertical, Scrollbar horizontal) {
		this.vertical = vertical;
		this.horizontal = horizontal;
	}

	/** Moves the vertical bar, or the horizontal one with Shift, by its unit increment a notch. */
	public void mouseWheelMoved(MouseWheelEvent e) {
		Scrollbar bar = e.isShiftDown() ? horizontal : vertical;
		int old = bar.getValue();
		bar.setValue(old + e.getWheelRotation() * bar.getUnitIncrement());
		if (bar.getValue() == old) return;
		AdjustmentEvent ae = new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
				AdjustmentEvent.TRACK, bar.getValue());
		AdjustmentListener[] listeners = bar.getAdjustmentListeners();
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].adjustmentValueChanged(ae);
		}
	}
}
