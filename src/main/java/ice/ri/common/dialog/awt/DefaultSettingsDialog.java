/*
 * Lays out a settings dialog whose first added panel is shown inline and whose later panels each
 * get a button that opens them in a modal OK/Cancel sub-dialog. Adding a group also adds each of
 * its panels singly, so group members take part in this layout too.
 */
package ice.ri.common.dialog.awt;

import ice.ri.common.dialog.SettingsDialogPanelGroup;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

public class DefaultSettingsDialog extends AbstractSettingsDialog
{
	private GridBagConstraints constraints;
	private Panel buttonPanel;
	private Panel groupButtons;
	private Panel firstPanel;
	private Frame anchor;
	
	public DefaultSettingsDialog(Frame anchor, String labelText) {
		super(anchor, labelText);
		this.anchor = anchor;
		
		firstPanel = new Panel(new GridLayout(1,1,0,0));
		groupButtons = new Panel(new FlowLayout(FlowLayout.RIGHT));
	}
	
    public void setGui() {
    	setLayout(new BorderLayout(4,4));
    	
    	add(firstPanel, BorderLayout.CENTER);
		
    	setResizable(false);
		GridBagLayout gbl = new GridBagLayout();
		// constraints must exist before placeButton runs. The buttons share row 1, with OK at
		// column 0, Cancel at 1, and Apply at 2 only for OK_CANCEL_APPLY.
		constraints = new GridBagConstraints();				
		buttonPanel = new Panel(gbl);
		constraints.insets = new Insets(5,5,5,5);
		constraints.anchor = GridBagConstraints.CENTER;
		
		placeButton(okButton, 0, 1);
		placeButton(cancelButton, 1, 1);
		if(displayType == OK_CANCEL_APPLY) {
			placeButton(applyButton, 2, 1);
		}		
		
		Panel aggregate = new Panel(new BorderLayout(0,10));
		aggregate.add(groupButtons, BorderLayout.CENTER);
		aggregate.add(buttonPanel, BorderLayout.SOUTH);
		add(aggregate, BorderLayout.SOUTH);
    }
    
    public void add(SettingsDialogPanelGroup settingsFrame) {
    	super.add(settingsFrame);
    	Enumeration e2 = settingsFrame.getPanels().elements();
		while(e2.hasMoreElements()) {
			add((AbstractSettingsDialogPanel)e2.nextElement());
		}
    }
    
	/**
	 * Add control to settings dialog.
	 */
	public void add(final AbstractSettingsDialogPanel panel) {
		super.add(panel);
		
		// super.add has already appended the panel, so a size of one means this is the first
		// panel.
		if(panels.size() == 1) {
			firstPanel.add(panel);
		} else {
			Button b = new Button(panel.getName());
			// The sub-dialog position is taken when the button is made, 15 pixels right of and
			// below this dialog's bounds at that time.
			final int xCord = getBounds().x+15;
    		final int yCord = getBounds().y+15;
			b.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
				    		// A new sub-dialog is built on each click.
				    		final DefaultSettingsDialog settingsDialog = new DefaultSettingsDialog(anchor, panel.getName());
				    		settingsDialog.setButtonDisplay(AbstractSettingsDialog.OK_CANCEL);
				    		
				    		// Adding the panel moves it into the sub-dialog, where it is the first
				    		// panel and shows inline. Its changes are reported there, so that the
				    		// sub-dialog's OK saves them and its Cancel reverts them.
				    		settingsDialog.add(panel);
				    		panel.settingsDialog = settingsDialog;
				    		
				    		settingsDialog.setLocation(xCord, yCord);
				    		
				    		settingsDialog.addWindowListener(
				    			new WindowAdapter() {
				    				public void windowClosing(WindowEvent e) {
				    					// Closing the window cancels as the sub-dialog's Cancel
				    					// does, leaving the other panels alone.
				    					settingsDialog.cancel();
				    					e.getWindow().setVisible(false);
				    					e.getWindow().dispose();
				    				}
				    			}
				    		);
				    		
				    		// setVisible rebuilds the sub-dialog's layout with its one inline
				    		// panel and, being modal, blocks until it is closed.
				    		settingsDialog.setVisible(true);
						}
					}
				);
			
			groupButtons.add(b);
		}
	}
	
	private void placeButton(Component c, int x, int y) {
		constraints.gridx = x;
		constraints.gridy = y;
		buttonPanel.add(c, constraints);
	}
}
