package ice.ri.common.dialog.awt;

import ice.ri.common.dialog.SettingsDialogPanelGroup;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

/**
 * A dialog with a list based menu to the left of the panel
 */

public class ListSettingsDialog extends AbstractSettingsDialog
	implements ItemListener
{
	/** The panels in the dialog */
	private Panel cardPanel;

	/** CardLayout used for swapping panels in cardPanel */
	private CardLayout cardLayout = new CardLayout();

	/** The list of panel choices */
	private List list;

	/** Constraints used to position the OK/Cancel/Apply buttons */
	private GridBagConstraints constraints;

	/** The panel the buttons are displayed in */
	private Panel elements;

	/**
	 * Constructor.
	 *
	 * @param parent the Frame that created this dialog
	 * @param title the title of this dialog
	 */
	public ListSettingsDialog(Frame parent, String title)
	{
		// The card panel and list exist before setGui, because the add overloads use them.
		super(parent, title);

		cardPanel = new Panel(cardLayout);
		list = new List(5, false);
		list.addItemListener(this);
	}

	/** Builds the contents of this dialog */
	public void setGui()
	{
		// Wrap the list in a scroll pane
		ScrollPane pane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
		pane.add(list);

		// Add card panels and list panel to parent panel
		add(cardPanel, BorderLayout.CENTER);
		add(pane, BorderLayout.WEST);

		// Create internal panel with grid bag layout to display buttons
		GridBagLayout layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		elements = new Panel(layout);

		// Add the buttons
		constraints.insets = new Insets(5, 5, 5, 5);
		placeButton(okButton, 1, 1);
		placeButton(cancelButton, 2, 1);
		// The Apply button is only shown for OK_CANCEL_APPLY.
		if (displayType == OK_CANCEL_APPLY)
			placeButton(applyButton, 3, 1);
		add(elements, BorderLayout.SOUTH);
	}

	public void setListPaneSize(int x, int y)
	{
		list.setSize(new Dimension(x, y));
	}

	public void add(AbstractSettingsDialogPanel panel)
	{
		super.add(panel);
		// The panel name is both the card key and the list entry, and itemStateChanged shows a
		// card by the selected name, so names should be unique.
		cardPanel.add(panel, panel.getName());
		list.add(panel.getName());
	}

	public void add(SettingsDialogPanelGroup group)
	{
		super.add(group);
		Enumeration e = group.getPanels().elements();
		AbstractSettingsDialogPanel panel;
		while (e.hasMoreElements()) {
			panel = (AbstractSettingsDialogPanel)e.nextElement();
			cardPanel.add(panel, panel.getName());
			list.add(panel.getName());
		}
	}

	// Part of ItemListener interface
	public void itemStateChanged(ItemEvent evt)
	{
		String name = list.getSelectedItem();
		// getSelectedItem returns null when nothing is selected, and the current card is then left
		// in place.
		if (name != null) cardLayout.show(cardPanel, name);
	}

	private void placeButton(Component comp, int x, int y)
	{
		// One constraints object is reused for every button. GridBagLayout copies the constraints
		// on add, so later changes do not affect earlier buttons.
		constraints.gridx = x;
		constraints.gridy = y;
		elements.add(comp, constraints);
	}
}
