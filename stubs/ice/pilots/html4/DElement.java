// Stand-in for the HTML renderer's element, on Xerces's element.
package ice.pilots.html4;

import org.apache.xerces.dom.ElementImpl;

public class DElement extends ElementImpl implements DNode {
	private static final String names = " a abbr acronym address applet area b base basefont bdo"
		+ " big blockquote body br button caption center cite code col colgroup dd del dfn dir div"
		+ " dl dt em fieldset font form frame frameset h1 h2 h3 h4 h5 h6 head hr html i iframe img"
		+ " input ins isindex kbd label legend li link map menu meta noframes noscript object ol"
		+ " optgroup option p param pre q s samp script select small span strike strong style sub"
		+ " sup table tbody td textarea tfoot th thead title tr tt u ul var ";

	DElement(DDocument doc, String name) {
		super(doc, name);
	}

	public int getNameId() {
		int end = names.indexOf(" " + getNodeName() + " ");
		int id = 0;
		for (int i = 0; end >= 0 && i <= end; i++) {
			if (names.charAt(i) == ' ') {
				id++;
			}
		}
		return id;
	}
}
