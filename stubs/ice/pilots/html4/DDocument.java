// Stand-in for the HTML renderer's document, on Xerces's document, built by the JDK's HTML parser.
package ice.pilots.html4;

import ice.util.net.URLResolver;

import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLCollection;

public class DDocument extends DocumentImpl {
	private String location;
	URL base;
	private URLResolver resolver;

	DDocument(String location, URLResolver resolver) {
		this.location = location;
		this.resolver = resolver;
		try {
			base = new URL(location);
		} catch (MalformedURLException e) {
		}
		setErrorChecking(false);
	}

	public String getURL() {
		return location;
	}

	String resolve(String href) {
		return resolver.resolve(base, href);
	}

	public DElement getDocumentDElement() {
		return (DElement)getDocumentElement();
	}

	public String getTitle() {
		NodeList l = getElementsByTagName("title");
		return l.getLength() > 0 ? l.item(0).getTextContent().trim() : "";
	}

	/** The a and area elements that have an href, in document order. */
	public HTMLCollection getLinks() {
		final Vector links = new Vector();
		NodeList all = getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			if (all.item(i) instanceof DHrefElement && ((Element)all.item(i)).hasAttribute("href")) {
				links.addElement(all.item(i));
			}
		}
		return new HTMLCollection() {
			public int getLength() {
				return links.size();
			}

			public Node item(int index) {
				return index < links.size() ? (Node)links.elementAt(index) : null;
			}

			public Node namedItem(String name) {
				for (Enumeration e = links.elements(); e.hasMoreElements();) {
					Element el = (Element)e.nextElement();
					if (name.equals(el.getAttribute("id")) || name.equals(el.getAttribute("name"))) {
						return el;
					}
				}
				return null;
			}
		};
	}

	void read(Reader in) throws IOException {
		new ParserDelegator().parse(in, new HTMLEditorKit.ParserCallback() {
			private Node current = DDocument.this;
			private Node impliedBody;

			public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
				Node e = add(t, a);
				if (e != null) {
					current = e;
				}
				if (t == HTML.Tag.BODY && a.isDefined(IMPLIED)) {
					impliedBody = e;
				}
			}

			public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
				add(t, a);
			}

			public void handleEndTag(HTML.Tag t, int pos) {
				for (Node n = current; n instanceof DElement; n = n.getParentNode()) {
					if (n.getNodeName().equals(t.toString())) {
						current = n.getParentNode();
						return;
					}
				}
			}

			public void handleText(char[] data, int pos) {
				current.appendChild(new DTextNode(DDocument.this, new String(data)));
			}

			private Node add(HTML.Tag t, MutableAttributeSet a) {
				if (t instanceof HTML.UnknownTag) {
					return null;
				}
				// a frameset document has no body
				if (t == HTML.Tag.FRAMESET && current == impliedBody && !current.hasChildNodes()) {
					current = current.getParentNode();
					current.removeChild(impliedBody);
				}
				String name = t.toString();
				DElement e = name.equals("a") ? new DAnchorElement(DDocument.this, name)
					: name.equals("area") ? new DHrefElement(DDocument.this, name)
					: new DElement(DDocument.this, name);
				for (Enumeration n = a.getAttributeNames(); n.hasMoreElements();) {
					Object key = n.nextElement();
					if (key != IMPLIED) {
						e.setAttribute(key.toString(), a.getAttribute(key).toString());
					}
				}
				current.appendChild(e);
				return e;
			}
		}, true);
	}
}
