package ice.browser;

import ice.storm.Viewport;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The internal frame of one top-level viewport on the Swing browser's desktop.
 */
class BrowserFrame_swing extends JInternalFrame implements PropertyChangeListener {

    private MyCallback_swing callback;
    private Viewport viewport;
    private JPanel panel = new JPanel(new BorderLayout());
    private Tooltip tooltip;

    BrowserFrame_swing(MyCallback_swing cb, Viewport vp) {
	super(vp.getId(), true, true, true, true);
	callback = cb;
	viewport = vp;
	getContentPane().add(panel, BorderLayout.CENTER);
	viewport.addPropertyChangeListener(this);
	// Closing the frame by hand disposes its viewport.
	addInternalFrameListener(new InternalFrameAdapter() {
	    public void internalFrameClosing(InternalFrameEvent e) {
		callback.base.disposeViewport(viewport);
	    }
	});
    }

    JPanel getPanel() {
	return panel;
    }

    /**
     * The tooltip hears the viewport's status line, and so the links under the pointer.
     */
    void setTooltip(Tooltip t) {
	if (tooltip != null) viewport.removePropertyChangeListener(tooltip);
	tooltip = t;
	viewport.addPropertyChangeListener(t);
    }

    public void propertyChange(PropertyChangeEvent e) {
	String title = CallbackImplBase.titleOf(e, viewport);
	if (title != null) setTitle(title);
    }
}
