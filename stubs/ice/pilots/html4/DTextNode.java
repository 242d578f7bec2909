// Stand-in for the HTML renderer's text node, on Xerces's text node.
package ice.pilots.html4;

import org.apache.xerces.dom.TextImpl;

public class DTextNode extends TextImpl implements DNode {
	DTextNode(DDocument doc, String text) {
		super(doc, text);
	}

	public int getNameId() {
		return 0;
	}

	public String toString() {
		return getData();
	}
}
