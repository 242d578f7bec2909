package ice.browser;

import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.util.io.DataStorage;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * A module for MainTest, loaded with -m:ProbeModule: prints each top-level page as it shows and
 * the windows, then closes the windows the way a user would.
 */
public class ProbeModule implements IBModule, PropertyChangeListener {
	private final Vector shown = new Vector();
	private StormBase storm;
	private int pages = Integer.getInteger("probe.pages", 2).intValue();

	public void initModule(final StormBase storm, DataStorage storage) {
		this.storm = storm;
		System.out.println("module " + (storage != null));
		storm.addPropertyChangeListener(this, null);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				System.out.println("viewports left " + storm.getAllViewports().size());
			}
		});
	}

	public synchronized void propertyChange(PropertyChangeEvent e) {
		Viewport vp = (Viewport)e.getSource();
		if (vp.getParent() != null || !e.getPropertyName().equals("contentRendering")) return;
		System.out.println("shown " + vp.getId() + " " + vp.getLocation());
		shown.addElement(vp.getId());
		if (shown.size() == pages) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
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
			});
		}
	}
}
