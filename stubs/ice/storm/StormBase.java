// Stand-in for the rendering engine: viewports, their listeners, the callbacks and the pilots.
package ice.storm;

import ice.util.net.URLResolver;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

public class StormBase {
	/** Content types and the pilots that show them. */
	private static final String[] pilots = {
		"text/html", "ice.pilots.html4.ThePilot",
		"text/plain", "ice.pilots.text.ThePilot",
		"image/gif", "ice.pilots.image.ThePilot",
		"image/jpeg", "ice.pilots.image.ThePilot",
		"image/png", "ice.pilots.image.ThePilot",
		"image/svg+xml", "ice.pilots.svg.batik.ThePilot",
		"application/mathml+xml", "ice.pilots.mathml.ThePilot",
		"text/javascript", "ice.pilots.es.ThePilot",
		"text/ecmascript", "ice.pilots.es.ThePilot",
		"application/javascript", "ice.pilots.es.ThePilot",
		"application/x-javascript", "ice.pilots.es.ThePilot",
		"application/ecmascript", "ice.pilots.es.ThePilot",
		"dom", "ice.pilots.domviewer.JavaPilot",
	};

	ViewportCallback callback;
	Viewport active;
	private ScripterCallback scripterCallback;
	private Scripter scripter = new Scripter(this);
	private URLResolver urlMaster = new URLResolver();
	private Vector views = new Vector();
	private Vector listeners = new Vector();

	static String pilotName(String type) {
		for (int i = 0; i < pilots.length; i += 2) {
			if (pilots[i].equals(type)) {
				return pilots[i + 1];
			}
		}
		return null;
	}

	/** The listener hears the viewport of that name, or all viewports for null. */
	public void addPropertyChangeListener(PropertyChangeListener l, String viewportName) {
		listeners.addElement(new Object[] { l, viewportName });
	}

	void fire(PropertyChangeEvent e, String viewportName) {
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			Object[] entry = (Object[])ls[i];
			if (entry[1] == null || entry[1].equals(viewportName)) {
				((PropertyChangeListener)entry[0]).propertyChange(e);
			}
		}
	}

	/** Loads the location into the viewport of that name, made top-level if there is none. */
	public void renderContent(final String location, ViewportGuiParams params, String viewportName) {
		Viewport vp = findViewportByName(viewportName);
		if (vp == null) {
			vp = new Viewport(this, viewportName, null, params, null);
			views.addElement(vp);
			if (callback != null) {
				vp.container = callback.createTopLevelContainer(vp);
			}
		}
		final Viewport view = vp;
		new Thread("load " + viewportName) {
			public void run() {
				view.load(location, null);
			}
		}.start();
	}

	/** Every viewport: each top-level one followed by its descendants. */
	public Vector getAllViewports() {
		Vector all = new Vector();
		for (int i = 0; i < views.size(); i++) {
			((Viewport)views.elementAt(i)).getViewAndAllChildren(all);
		}
		return all;
	}

	public Viewport findViewportByName(String name) {
		Vector all = getAllViewports();
		for (int i = 0; i < all.size(); i++) {
			Viewport vp = (Viewport)all.elementAt(i);
			if (vp.getName() != null && vp.getName().equals(name)) {
				return vp;
			}
		}
		return null;
	}

	/** The viewport last loaded or clicked. */
	public Viewport getActiveViewport() {
		return active;
	}

	/** The Scripter for the language, or null: only "ECMAScript" has one. */
	public Scripter getScripter(String language) {
		return "ECMAScript".equals(language) ? scripter : null;
	}

	public ScripterCallback getScripterCallback() {
		return scripterCallback;
	}

	public void setScripterCallback(ScripterCallback cb) {
		scripterCallback = cb;
	}

	public void setViewportCallback(ViewportCallback cb) {
		callback = cb;
		cb.setStorm(this);
	}

	public URLResolver getUrlMaster() {
		return urlMaster;
	}

	/** The stand-in's pilots make the same components for either toolkit. */
	public void setComponentToolkitName(String name) {
	}

	public void dispose() {
		while (views.size() > 0) {
			disposeViewport((Viewport)views.elementAt(0));
		}
	}

	/** Disposes a top-level viewport and, through the callback, its container. */
	public void disposeViewport(Viewport vp) {
		views.removeElement(vp);
		vp.dispose();
		if (callback != null) {
			callback.disposeTopLevelContainer(vp);
		}
	}
}
