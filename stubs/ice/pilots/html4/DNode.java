// Stand-in for the HTML renderer's DOM node: what its elements and text nodes share.
package ice.pilots.html4;

import org.w3c.dom.Node;

public interface DNode extends Node {
	/** The HTML 4 element names numbered in alphabetical order from a = 1; 0 for others. */
	int getNameId();
}
