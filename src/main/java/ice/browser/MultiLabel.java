package ice.browser;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

/**
 * A label of several lines: each line of the message, wrapped at the given number of columns.
 */
class MultiLabel extends Panel {

    MultiLabel(String message, int columns) {
	setLayout(new GridLayout(0, 1));
	String[] lines = message.split("\n", -1);
	for (int i = 0; i < lines.length; i++) {
	    String line = lines[i];
	    while (line.length() > columns) {
		// Breaks at the last space that fits, or in the middle of a word longer than a line.
		int at = line.lastIndexOf(' ', columns);
		if (at <= 0) at = columns;
		add(new Label(line.substring(0, at)));
		line = line.substring(at).trim();
	    }
	    add(new Label(line));
	}
    }
}
