package ice.ri.common.dialog;

/**
 * What a settings dialog and each of its panels share.
 */
public interface SettingsDialogInterface {
	public boolean save();
	public boolean cancel();
	public void setHasChanged(boolean changed);
	public boolean hasChanged();
}
