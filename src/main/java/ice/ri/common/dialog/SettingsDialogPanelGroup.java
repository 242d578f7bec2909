/*
 * Holds a named, ordered list of settings panels that a settings dialog saves, cancels and lays
 * out as a unit; toString gives the name so a group can be listed by it.
 */
package ice.ri.common.dialog;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

public class SettingsDialogPanelGroup {	
	private String name;	
	private Vector panels;

	public SettingsDialogPanelGroup(String panelName) {
		name = panelName;
		panels = new Vector();
	}
	
	public void addPanel(Component c) {
		panels.addElement(c);
	}
	
	/**
	 * Removes only the first panel whose component name equals s and reports whether one was
	 * found.
	 */
	public boolean remove(String s) {
		boolean found = false;
		Enumeration e = panels.elements();
		while (e.hasMoreElements()) {
			Component c = (Component)e.nextElement();
			if (c.getName().equals(s)) {
				panels.removeElement(c);
				found = true;
				break;
			}
		}
		return found;
	}
	
    public String toString() {
    	return name;
    }
	
	public void removeAll() {
		panels.removeAllElements();
	}

	
	public Vector getPanels() {
		return panels;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
}
