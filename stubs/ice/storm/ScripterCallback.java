// Stand-in for the engine's script dialogs callback, implemented by the toolkit.
package ice.storm;

public interface ScripterCallback {
	void scriptAlert(Viewport vp, String message);

	boolean scriptConfirm(Viewport vp, String message);

	String scriptPrompt(Viewport vp, String message, String defaultValue);
}
