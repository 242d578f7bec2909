// Stand-in for the engine's pilot: the viewer of one content type inside a viewport.
package ice.storm;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;

public abstract class Pilot {
	StormBase storm;
	Viewport viewport;

	public void init(String viewportName) {
	}

	/** The component the viewport's container shows, or null. */
	public Component createComponent() {
		return null;
	}

	public abstract void parse(ContentLoader loader) throws IOException;

	public void refresh() {
	}

	/** Called before a new location is parsed into this pilot. */
	public void clear(String location) {
	}

	public void dispose() {
	}

	/** Pages what this pilot's component shows; null when it shows nothing. */
	public StormPrinter createPrinter() {
		Container c = viewport.container;
		return c == null || c.getComponentCount() == 0 ? null : new StormPrinter(c.getComponent(0));
	}

	public StormBase getStorm() {
		return storm;
	}

	public Viewport getPilotViewport() {
		return viewport;
	}

	protected void firePropertyChange(String name, Object oldValue, Object newValue) {
		viewport.fire(name, oldValue, newValue);
	}

	/** Makes the pilot's viewport the active one. */
	public void viewportBecameActive() {
		storm.active = viewport;
	}

	/** Loads a location into a new child viewport shown in the container (null: not shown). */
	protected void openViewport(String name, Container container, String location, String type) {
		new Viewport(storm, name, viewport, null, container).load(location, type);
	}
}
