// Stand-in for the HTML renderer's element with an href (a, area).
package ice.pilots.html4;

public class DHrefElement extends DElement {
	DHrefElement(DDocument doc, String name) {
		super(doc, name);
	}

	/** The absolute address, as a click on the element requests it. */
	public String getHref() {
		return ((DDocument)getOwnerDocument()).resolve(getAttribute("href"));
	}
}
