/*
 * Gives a viewport opened as a dialog its own Swing dialog, sized to Main's requested size and
 * shown before the constructor returns. The caller fills the panel from getPanel. Closing the
 * window disposes the viewport through the storm, and the viewport's title events retitle the
 * dialog.
 */
package ice.browser;

import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The dialog of a viewport opened as a dialog.
 */
class BrowserDialog_swing extends JDialog implements PropertyChangeListener {

    private Viewport viewport;
    private JPanel panel = new JPanel(new BorderLayout());

    BrowserDialog_swing(final StormBase base, Viewport vp) {
	setTitle(vp.getId());
	viewport = vp;
	getContentPane().add(panel, BorderLayout.CENTER);
	viewport.addPropertyChangeListener(this);
	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		base.disposeViewport(viewport);
	    }
	});
	setSize(Main.reqWidth, Main.reqHeight);
	setVisible(true);
    }

    JPanel getPanel() {
	return panel;
    }

    public void propertyChange(PropertyChangeEvent e) {
	// Only a non-empty title reported by this same viewport passes titleOf; other properties and
	// other viewports' events leave the title as it is.
	String title = CallbackImplBase.titleOf(e, viewport);
	if (title != null) setTitle(title);
    }
}
