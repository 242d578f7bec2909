/*
 * Provides a modal settings dialog that owns loose panels, panel groups and an OK, Cancel and
 * optional Apply button row. Panels report edits through setHasChanged, which sets a dialog-wide
 * flag and enables Apply. OK and Apply save changed panels, Cancel reverts panels when the flag is
 * set, and OK and Cancel then dispose the dialog. Subclasses build the layout in setGui, which
 * reruns after all components are removed on every setVisible(true).
 */
package ice.ri.common.dialog.awt;

import ice.ri.common.dialog.SettingsDialogInterface;
import ice.ri.common.dialog.SettingsDialogPanelGroup;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Abstract settings dialog.
 */
public abstract class AbstractSettingsDialog extends Dialog implements SettingsDialogInterface, ActionListener
{
	public static final int OK_CANCEL_APPLY = 1;
	public static final int OK_CANCEL = 2;	
	protected Vector panelGroups;	
	protected Vector panels;
	/**
	 * Set through setHasChanged by the dialog or any of its panels; Apply saves but leaves it
	 * true.
	 */
	private boolean changed;
	
	protected int displayType = OK_CANCEL_APPLY;
	protected Frame parentFrame;
	
	protected Button okButton;
	protected Button applyButton;
	protected Button cancelButton;

	public AbstractSettingsDialog(Frame parent, String labelText) {
		super(parent, labelText, true);
		parentFrame = parent;
		
		init();
	}		
	
	private void init() {
		panelGroups = new Vector();
		panels = new Vector();
		changed = false;		
		
		okButton = new Button("OK");
		okButton.addActionListener(this);
		applyButton = new Button("Apply");
		applyButton.addActionListener(this);
		applyButton.setEnabled(false);
		cancelButton = new Button("Cancel");
		cancelButton.addActionListener(this);			
	}
	
	public void showDialog() {
		setGui();
		pack();
		center();
		setVisible(true);
	}
    
    /**
     * Rebuilding on each show lets the layout follow panels added since the last show and the
     * current button display type.
     */
    public void setVisible(boolean visible) {
    	if(visible) {
    		removeAll();
    		setGui();
    		pack();
    		center();
    	}
    	super.setVisible(visible);
    }
	
	/**
	 * Any value other than OK_CANCEL selects OK_CANCEL_APPLY.
	 */
	public void setButtonDisplay(int displayType) {
		if(displayType == OK_CANCEL) {
			this.displayType = OK_CANCEL;
		} else {
			this.displayType = OK_CANCEL_APPLY;
		}
	}

	public int getButtonDisplay() {
		return displayType;
	}
	
	public abstract void setGui();
	
	public void setHasChanged(boolean changed) {
		this.changed = changed;
		applyButton.setEnabled(changed);
	}
	
	public boolean hasChanged() {
		return changed;
	}
	
	/**
	 * Adds a group of controls to settings dialog.
	 */
	public void add(SettingsDialogPanelGroup settingsGroup) {
		panelGroups.addElement(settingsGroup);
	}
	
	/**
	 * Adds control to settings dialog.
	 */
	public void add(AbstractSettingsDialogPanel settingsFrame) {
		panels.addElement(settingsFrame);
	}
	
	/**
	 * Loose panels are saved first, then the panels of each group in order. Only panels whose own
	 * flag is set are saved, and the result is true whatever the panels return.
	 */
	public boolean save() {
		boolean b = true;
		
		//run save for each changed panel
		Enumeration e1 = panels.elements();
		while(e1.hasMoreElements()) {
			AbstractSettingsDialogPanel panel = (AbstractSettingsDialogPanel)e1.nextElement();
			if(panel.hasChanged()) {
				panel.save();
			}
		}
		
		//run save for each changed panel in the groups
		Enumeration e2;
		Enumeration e3 = panelGroups.elements();
		while(e3.hasMoreElements()) {
			SettingsDialogPanelGroup group = (SettingsDialogPanelGroup)e3.nextElement();
			e2 = group.getPanels().elements();
			while(e2.hasMoreElements()) {
				AbstractSettingsDialogPanel panel = (AbstractSettingsDialogPanel)e2.nextElement();
				if(panel.hasChanged()) {
					panel.save();
				}
			}
		}
		
		return b;		
	}
	
	/**
	 * Unlike save, the dialog-wide flag decides rather than each panel's flag, so when it is set
	 * every panel is asked to cancel.
	 */
	public boolean cancel() {
		boolean b = true;
		
		//run cancel for each panel
		Enumeration e1 = panels.elements();
		while(e1.hasMoreElements()) {
			AbstractSettingsDialogPanel panel = (AbstractSettingsDialogPanel)e1.nextElement();
			if(changed) {
				panel.cancel();
			}
		}
		
		//run cancel for each panel
		Enumeration e2;
		Enumeration e3 = panelGroups.elements();
		while(e3.hasMoreElements()) {
			SettingsDialogPanelGroup group = (SettingsDialogPanelGroup)e3.nextElement();
			e2 = group.getPanels().elements();
			while(e2.hasMoreElements()) {
				AbstractSettingsDialogPanel panel = (AbstractSettingsDialogPanel)e2.nextElement();
				if(changed) {
					panel.cancel();
				}
			}
		}
		
		return b;
	}
	
	/**
	 * Commands are the button labels, which AWT buttons use as their action command by default.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		
		if(command.equals("OK")) {
			if(changed) {
				save();
			}
			setVisible(false);
			dispose();
		}
		
		if(command.equals("Apply")) {
			if(changed) {
				save();
				applyButton.setEnabled(false);
			}
		} 

		if(command.equals("Cancel")) {
			if(changed) {
				cancel();
			}
			setVisible(false);
			dispose();
		}
		
	}

	/**
	 * Centres over the parent and pulls the dialog back only at the right and bottom screen edges.
	 * On a 1024-wide screen, a dialog 300 wide computed at x = 800 moves to 724.
	 */
	protected void center() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension prefSize = parentFrame.getSize();
		int xPosition = parentFrame.getLocation().x + (prefSize.width - getSize().width)/2;
		int yPosition = parentFrame.getLocation().y + (prefSize.height - getSize().height)/2;
		if(screenSize.width < xPosition+getSize().width) {
			xPosition = screenSize.width - getSize().width;
		}
		if(screenSize.height < yPosition+getSize().height) {
			yPosition = screenSize.height - getSize().height;
		}
		setLocation(xPosition, yPosition);
	}

}
