/*
 * Shows a small window near the pointer holding the status line text of each viewport it is
 * registered with. Each statusLine change either hides the window, for null or empty text, or sets
 * the text, resizes the window and moves it next to the pointer.
 */
package ice.browser;

import ice.storm.StormBase;

import java.awt.Color;
import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Shows the address of the link under the pointer, which the page reports as its status line.
 */
class Tooltip extends JWindow implements PropertyChangeListener {

    private JLabel label = new JLabel();

    Tooltip(Frame owner, StormBase base) {
	super(owner);
	label.setOpaque(true);
	label.setBackground(new Color(255, 255, 225));
	label.setBorder(BorderFactory.createCompoundBorder(
	    BorderFactory.createLineBorder(Color.black),
	    BorderFactory.createEmptyBorder(1, 3, 1, 3)));
	getContentPane().add(label);
    }

    public void propertyChange(PropertyChangeEvent e) {
	if (!e.getPropertyName().equals("statusLine")) return;
	String text = (String)e.getNewValue();
	if (text == null || text.length() == 0) {
	    setVisible(false);
	    return;
	}
	label.setText(text);
	// Packing after setText fits the window to the new text's width.
	pack();
	PointerInfo pointer = MouseInfo.getPointerInfo();
	if (pointer != null) {
	    Point p = pointer.getLocation();
	    // The window goes 12 pixels right of and 16 below the pointer; when MouseInfo returns null
	    // it keeps its previous place.
	    setLocation(p.x + 12, p.y + 16);
	}
	setVisible(true);
    }
}
