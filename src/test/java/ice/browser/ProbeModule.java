/*
 * Module that reports each top-level page's outcome on standard output and, once the expected
 * number of pages has shown or failed, closes the windows as a user would. Failure lines name the
 * location from the last request event, not the viewport's location.
 */
package ice.browser;

import ice.storm.ContentLoader;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.util.io.DataStorage;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * A module for MainTest, loaded with -m:ProbeModule: prints each top-level page as it shows or
 * fails, then the dialogs and windows, and closes the windows the way a user would.
 */
public class ProbeModule implements IBModule, PropertyChangeListener {
	private final Vector shown = new Vector();
	private String requested;
	/**
	 * Pages to wait for: the probe.pages system property, or 2 when it is unset.
	 */
	private int pages = Integer.getInteger("probe.pages", 2).intValue();

	/**
	 * Prints whether a storage was passed, listens to every viewport, and prints the number of
	 * viewports still open when the JVM exits.
	 */
	public void initModule(final StormBase storm, DataStorage storage) {
		System.out.println("module " + (storage != null));
		storm.addPropertyChangeListener(this, null);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				System.out.println("viewports left " + storm.getAllViewports().size());
			}
		});
	}

	/**
	 * synchronized, so requested and shown are updated one event at a time.
	 */
	public synchronized void propertyChange(PropertyChangeEvent e) {
		Viewport vp = (Viewport)e.getSource();
		if (vp.getParent() != null) return;
		if (e.getPropertyName().equals("contentRendering")) {
			System.out.println("shown " + vp.getId() + " " + vp.getLocation());
		} else if ("request".equals(e.getNewValue())) {
			// The loader in the old value holds the requested location, kept for a later failure
			// line.
			requested = ((ContentLoader)e.getOldValue()).getLocation();
			return;
		} else if ("error".equals(e.getNewValue())) {
			System.out.println("failed " + vp.getId() + " " + requested);
		} else {
			return;
		}
		shown.addElement(vp.getId());
		// Equality rather than >= starts the closing thread only once.
		if (shown.size() == pages) {
			new Thread() {
				public void run() {
					try {
						// Time for an alert about a failure to show
						Thread.sleep(1000);
						EventQueue.invokeAndWait(new Runnable() {
							public void run() {
								closeWindows();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Lists the showing dialogs, then the showing frames with title and size, then sends each
	 * showing frame WINDOW_CLOSING, which reaches its listeners just as a click on the close
	 * button would.
	 */
	private void closeWindows() {
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			if (windows[i] instanceof Dialog && windows[i].isShowing()) {
				System.out.println("dialog " + ((Dialog)windows[i]).getTitle());
			}
		}
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].isShowing()) {
				System.out.println("window " + frames[i].getTitle() + " "
					+ frames[i].getWidth() + "x" + frames[i].getHeight());
			}
		}
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].isShowing()) {
				frames[i].dispatchEvent(new WindowEvent(frames[i], WindowEvent.WINDOW_CLOSING));
			}
		}
	}
}
