/*
 * Base for one page of settings in an AbstractSettingsDialog. Subclasses implement save, cancel
 * and their own action handling, and call setHasChanged, which keeps this panel's flag and
 * forwards it to the owning dialog.
 */
package ice.ri.common.dialog.awt;

import ice.ri.common.dialog.SettingsDialogInterface;

import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Abstract settings panel. 
 */
public abstract class AbstractSettingsDialogPanel extends Panel implements SettingsDialogInterface, ActionListener {
	private boolean changed;
	/**
	 * Protected so the owning dialog can be replaced when the panel moves into another dialog.
	 */
	protected AbstractSettingsDialog settingsDialog;
	
	public AbstractSettingsDialogPanel(String name, AbstractSettingsDialog settingsDialog) {
		super();
		setName(name);
		this.settingsDialog = settingsDialog;
		changed = false;
	}
	
	public void setHasChanged(boolean changed) {
		this.changed = changed;
		settingsDialog.setHasChanged(changed);
	}
	
	public boolean hasChanged() {
		return changed;
	}
	
	public String toString() {
    	return getName();
    }
	
	public abstract boolean save();
	public abstract boolean cancel();
	public abstract void actionPerformed(ActionEvent event);
	
}
