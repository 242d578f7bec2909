// Stand-in for the engine's toolkit callback with empty bodies.
package ice.storm;

import java.awt.Container;

public class CallbackAdapter implements ViewportCallback {
	public void setStorm(StormBase storm) {
	}

	public Container createTopLevelContainer(Viewport vp) {
		return null;
	}

	public void disposeTopLevelContainer(Viewport vp) {
	}

	public void showHint(Hint hint, Viewport vp) {
	}
}
