// Stand-in for the engine's HTML renderer: the page as a D* DOM, shown in a JEditorPane.
package ice.pilots.html4;

import ice.storm.ContentLoader;
import ice.storm.Pilot;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ThePilot extends Pilot implements HyperlinkListener {
	private static final String empty = " area base basefont br col frame hr img input isindex link meta param ";

	private DDocument doc;
	private JPanel box;
	private JEditorPane pane;
	private JScrollPane scroll;
	/** The frame and object elements that have child viewports, and those viewports' containers. */
	private Vector opened = new Vector();
	private Vector boxes = new Vector();

	public Component createComponent() {
		pane = new JEditorPane();
		pane.setEditable(false);
		pane.setEditorKit(new HTMLEditorKit() {
			public ViewFactory getViewFactory() {
				return new HTMLFactory() {
					public View create(Element e) {
						Object i = e.getAttributes().getAttribute("viewport");
						if (i == null) {
							return super.create(e);
						}
						final Component c = (Component)boxes.elementAt(Integer.parseInt(i.toString()));
						return new ComponentView(e) {
							protected Component createComponent() {
								return c;
							}
						};
					}
				};
			}
		});
		pane.addHyperlinkListener(this);
		pane.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				viewportBecameActive();
			}
		});
		scroll = new JScrollPane(pane);
		box = new JPanel(new BorderLayout());
		return box;
	}

	public Document getDocument() {
		return doc;
	}

	public DDocument getDDocument() {
		return doc;
	}

	public Search getSearch() {
		return new Search(pane);
	}

	public boolean isSelectionActive() {
		return pane != null && pane.getSelectionStart() != pane.getSelectionEnd();
	}

	public void parse(ContentLoader loader) throws IOException {
		DDocument d = new DDocument(loader.getLocation(), getStorm().getUrlMaster());
		d.read(new InputStreamReader(loader.getInputStream(), "UTF-8"));
		doc = d;
		firePropertyChange("location", null, loader.getLocation());
		firePropertyChange("title", null, doc.getTitle());
		opened.removeAllElements();
		boxes.removeAllElements();
		NodeList all = doc.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			DElement e = (DElement)all.item(i);
			if ((e.getNodeName().equals("frame") && e.hasAttribute("src"))
				|| (e.getNodeName().equals("object") && e.hasAttribute("data"))) {
				JPanel p = null;
				if (box != null) {
					p = new JPanel(new BorderLayout()) {
						public Dimension getMaximumSize() {
							return getPreferredSize();
						}
					};
					if (e.hasAttribute("width") && e.hasAttribute("height")) {
						p.setPreferredSize(new Dimension(number(e.getAttribute("width"), 100),
							number(e.getAttribute("height"), 100)));
					}
				}
				opened.addElement(e);
				boxes.addElement(p);
			}
		}
		refresh();
		for (int i = 0; i < opened.size(); i++) {
			DElement e = (DElement)opened.elementAt(i);
			String name = e.getAttribute("name");
			String src = e.getNodeName().equals("frame") ? e.getAttribute("src") : e.getAttribute("data");
			String type = e.getAttribute("type");
			openViewport(name.length() > 0 ? name : getPilotViewport().getName() + "." + i,
				(JPanel)boxes.elementAt(i), doc.resolve(src), type.length() > 0 ? type : null);
		}
	}

	/** Shows the document again, visited anchors in the vlink colour. */
	public void refresh() {
		if (box != null && doc != null) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					render();
				}
			});
		}
	}

	private void render() {
		box.removeAll();
		Component c = scroll;
		Node html = doc.getDocumentElement();
		for (Node n = html == null ? null : html.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeName().equals("frameset")) {
				c = frames((DElement)n);
			}
		}
		if (c == scroll) {
			NodeList body = doc.getElementsByTagName("body");
			String vlink = body.getLength() > 0 ? ((DElement)body.item(0)).getAttribute("vlink") : "";
			StringBuffer sb = new StringBuffer();
			write(sb, html, vlink.length() > 0 ? vlink : "purple");
			HTMLEditorKit kit = (HTMLEditorKit)pane.getEditorKit();
			HTMLDocument hd = (HTMLDocument)kit.createDefaultDocument();
			hd.setBase(doc.base);
			hd.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
			try {
				kit.read(new StringReader(sb.toString()), hd, 0);
			} catch (Exception e) {
			}
			pane.setDocument(hd);
		}
		box.add(c, BorderLayout.CENTER);
		box.revalidate();
		box.repaint();
	}

	/** The frames side by side (cols) or one above the other (rows), sized as the frameset says. */
	private Component frames(DElement set) {
		JPanel p = new JPanel(new GridBagLayout());
		boolean rows = set.hasAttribute("rows");
		String[] sizes = set.getAttribute(rows ? "rows" : "cols").split(",");
		double percent = 0;
		double stars = 0;
		for (int i = 0; i < sizes.length; i++) {
			String s = sizes[i].trim();
			if (s.endsWith("%")) {
				percent += number(s.substring(0, s.length() - 1), 0);
			} else if (s.endsWith("*")) {
				stars += number(s.substring(0, s.length() - 1), 1);
			}
		}
		int i = 0;
		for (Node n = set.getFirstChild(); n != null; n = n.getNextSibling()) {
			int at = opened.indexOf(n);
			Component c = n.getNodeName().equals("frameset") ? frames((DElement)n)
				: at >= 0 ? (Component)boxes.elementAt(at) : null;
			if (c == null) {
				continue;
			}
			String size = i < sizes.length ? sizes[i].trim() : "*";
			GridBagConstraints g = new GridBagConstraints();
			g.fill = GridBagConstraints.BOTH;
			g.gridx = rows ? 0 : i;
			g.gridy = rows ? i : 0;
			double weight = 0;
			int px = 0;
			if (size.endsWith("%")) {
				weight = number(size.substring(0, size.length() - 1), 0);
			} else if (size.endsWith("*")) {
				weight = number(size.substring(0, size.length() - 1), 1) * Math.max(100 - percent, 1) / Math.max(stars, 1);
			} else {
				px = number(size, 100);
			}
			g.weightx = rows ? 1 : weight;
			g.weighty = rows ? weight : 1;
			c.setPreferredSize(new Dimension(px, px));
			c.setMinimumSize(new Dimension(px, px));
			p.add(c, g);
			i++;
		}
		return p;
	}

	private static int number(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void write(StringBuffer sb, Node n, String vlink) {
		if (n instanceof DTextNode) {
			String parent = n.getParentNode().getNodeName();
			sb.append(parent.equals("script") || parent.equals("style") ? n.toString() : escape(n.toString()));
		}
		if (!(n instanceof DElement)) {
			return;
		}
		String name = n.getNodeName();
		sb.append('<').append(name);
		NamedNodeMap attrs = n.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr)attrs.item(i);
			String value = n instanceof DHrefElement && a.getName().equals("href")
				? ((DHrefElement)n).getHref() : a.getValue();
			sb.append(' ').append(a.getName()).append("=\"").append(escape(value)).append('"');
		}
		if (n instanceof DAnchorElement && ((DAnchorElement)n).getVisited()) {
			sb.append(" style=\"color: ").append(escape(vlink)).append('"');
		}
		if (opened.indexOf(n) >= 0) {
			sb.append(" viewport=\"").append(opened.indexOf(n)).append('"');
		}
		sb.append('>');
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			write(sb, c, vlink);
		}
		if (n.hasChildNodes() || empty.indexOf(" " + name + " ") < 0) {
			sb.append("</").append(name).append('>');
		}
	}

	private static String escape(String s) {
		return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			firePropertyChange("statusLine", null, "");
			getStorm().renderContent(e.getDescription(), null, getPilotViewport().getName());
		} else {
			firePropertyChange("statusLine", null,
				e.getEventType() == HyperlinkEvent.EventType.ENTERED ? e.getDescription() : "");
		}
	}
}
