// Stand-in for the engine's toolkit callback: containers for top-level viewports, and hints.
package ice.storm;

import java.awt.Container;

public interface ViewportCallback {
	void setStorm(StormBase storm);

	/** The container that shows the viewport, or null to load it without showing it. */
	Container createTopLevelContainer(Viewport vp);

	void disposeTopLevelContainer(Viewport vp);

	/** Content of the viewport that could not be loaded or shown. */
	void showHint(Hint hint, Viewport vp);
}
