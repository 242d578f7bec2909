// Stand-in for the engine's viewport: a named place that shows one location through a pilot.
package ice.storm;

import ice.debug.Debug;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Vector;

public class Viewport {
	StormBase storm;
	Container container;
	private String name;
	private Viewport parent;
	private Viewport firstChild;
	private Viewport nextSibling;
	private ViewportGuiParams params;
	private Pilot pilot;
	private String location;
	private int zoom = 1;
	private Vector listeners = new Vector();

	Viewport(StormBase storm, String name, Viewport parent, ViewportGuiParams params, Container container) {
		this.storm = storm;
		this.name = name;
		this.parent = parent;
		this.params = params;
		this.container = container;
		if (parent != null) {
			Viewport last = parent.firstChild;
			while (last != null && last.nextSibling != null) {
				last = last.nextSibling;
			}
			if (last == null) {
				parent.firstChild = this;
			} else {
				last.nextSibling = this;
			}
		}
	}

	public String getId() {
		return name;
	}

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}

	public Pilot getPilot() {
		return pilot;
	}

	public Viewport getParent() {
		return parent;
	}

	public Viewport getFirstChild() {
		return firstChild;
	}

	public Viewport getNextSibling() {
		return nextSibling;
	}

	/** Adds this viewport, then its descendants depth-first. */
	public void getViewAndAllChildren(Vector v) {
		v.addElement(this);
		for (Viewport c = firstChild; c != null; c = c.nextSibling) {
			c.getViewAndAllChildren(v);
		}
	}

	public ViewportGuiParams getGuiParams() {
		return params;
	}

	public Container getTopLevelContainer() {
		return container;
	}

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		if (zoom >= 1 && zoom != this.zoom) {
			this.zoom = zoom;
			if (pilot != null) {
				pilot.refresh();
			}
		}
	}

	/** The listener hears this viewport and the viewports inside it. */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		listeners.addElement(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		listeners.removeElement(l);
	}

	void fire(String property, Object oldValue, Object newValue) {
		PropertyChangeEvent e = new PropertyChangeEvent(this, property, oldValue, newValue);
		for (Viewport v = this; v != null; v = v.parent) {
			Object[] ls = v.listeners.toArray();
			for (int i = 0; i < ls.length; i++) {
				((PropertyChangeListener)ls[i]).propertyChange(e);
			}
		}
		storm.fire(e, name);
	}

	/** Loads the location in this thread; type null means the connection's or the guessed one. */
	void load(String loc, String type) {
		ContentLoader loader = new ContentLoader(loc);
		storm.active = this;
		fire("contentLoading", loader, "request");
		try {
			loader.open();
			if (type == null) {
				type = loader.contentType;
			}
			String cl = StormBase.pilotName(type);
			if (cl == null) {
				throw new IOException("No pilot for " + type);
			}
			if (pilot != null && pilot.getClass().getName().equals(cl)) {
				pilot.clear(loc);
			} else {
				setPilot((Pilot)Class.forName(cl).newInstance());
			}
			disposeChildren();
			location = loc;
			fire("contentLoading", null, "begin");
			pilot.parse(loader);
			fire("contentLoading", null, "end");
			if (container != null) {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
					}
				});
			}
		} catch (Throwable e) {
			if (Debug.ex) Debug.ex(e);
			String msg = e instanceof IOException && e.getMessage() != null ? e.getMessage() : e.toString();
			fire("contentLoading", msg, "error");
			if (storm.callback != null) {
				storm.callback.showHint(new Hint(loc, type != null ? type : loader.contentType, msg), this);
			}
			return;
		} finally {
			loader.close();
		}
		fire("contentRendering", null, "finished");
	}

	private void setPilot(Pilot p) throws Exception {
		p.storm = storm;
		p.viewport = this;
		p.init(name);
		if (pilot != null) {
			pilot.dispose();
		}
		pilot = p;
		if (container != null) {
			final Component c = p.createComponent();
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					container.removeAll();
					container.setLayout(new BorderLayout());
					if (c != null) {
						container.add(c, BorderLayout.CENTER);
					}
					container.validate();
					container.repaint();
				}
			});
		}
	}

	private void disposeChildren() {
		for (Viewport c = firstChild; c != null; c = c.nextSibling) {
			c.dispose();
		}
		firstChild = null;
	}

	void dispose() {
		disposeChildren();
		if (pilot != null) {
			pilot.dispose();
		}
		pilot = null;
	}
}
