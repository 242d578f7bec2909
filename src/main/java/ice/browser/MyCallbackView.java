/*
 * Records the last viewport passed to createTopLevelContainer and clears it on dispose, without
 * building any container; the getters need a viewport to be recorded.
 */
package ice.browser;

import ice.storm.CallbackAdapter;
import ice.storm.Viewport;

import java.awt.Container;

/**
 * A callback to handle creation of viewports.
 */
class MyCallbackView
extends CallbackAdapter {
    private Viewport viewport;

    public Container createTopLevelContainer(Viewport vp) {
        viewport = vp;
	return null;
    }

    public void disposeTopLevelContainer(Viewport vp) {
        viewport = null;
    }

    public String getViewPortName() {
        return viewport.getId();
    }

    public Viewport getViewPort() {
        return viewport;
    }
}
