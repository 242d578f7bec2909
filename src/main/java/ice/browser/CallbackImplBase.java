package ice.browser;

import ice.storm.CallbackAdapter;
import ice.storm.Hint;
import ice.storm.ScripterCallback;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.beans.PropertyChangeEvent;

/**
 * What the toolkit callbacks share: the storm, the engine's hints and the script dialogs, which
 * each toolkit shows in its own way.
 */
public abstract class CallbackImplBase
	extends CallbackAdapter
	implements ScripterCallback {

    protected StormBase base;

    public void setStorm(StormBase storm) {
	base = storm;
    }

    public void showHint(Hint hint, Viewport viewport) {
	HintDisplayer.display(hint, base, viewport);
    }

    public void scriptAlert(Viewport vp, String message) {
	showMessage(vp, "Alert", message);
    }

    public boolean scriptConfirm(Viewport vp, String message) {
	return showConfirmation(vp, "Confirm", message);
    }

    public String scriptPrompt(Viewport vp, String message, String defaultValue) {
	return showPrompt(vp, "Prompt", message, defaultValue);
    }

    /**
     * The page title that the event gives the viewport, or null when it is not one.
     */
    static String titleOf(PropertyChangeEvent e, Viewport viewport) {
	Object title = e.getNewValue();
	return e.getSource() == viewport && e.getPropertyName().equals("title")
	    && title != null && !title.equals("") ? (String)title : null;
    }

    abstract void showMessage(Viewport vp, String title, String message);

    abstract boolean showConfirmation(Viewport vp, String title, String message);

    abstract String showPrompt(Viewport vp, String title, String message, String defaultValue);
}
