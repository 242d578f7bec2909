// Stand-in for the MathML renderer's MathML parser, on the JDK's XML parser.
package webeq.parser.mathml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import webeq.app.Box;
import webeq.parser.Parser;
import webeq.util.ErrorHandler;

public class mathml extends Parser {
	private static final String tokens = " mi mn mo mtext ";

	public void parse(String source, String baseUri, Box root, ErrorHandler errors) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		DocumentBuilder db = f.newDocumentBuilder();
		db.setErrorHandler(errors);
		InputSource in = new InputSource(new StringReader(source));
		in.setSystemId(baseUri);
		add(root, db.parse(in).getDocumentElement());
	}

	private void add(Box box, Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				String name = n.getLocalName();
				Box b = new Box(name, tokens.indexOf(" " + name + " ") >= 0 ? n.getTextContent().trim() : null);
				add(b, (Element)n);
				box.add(b);
			}
		}
	}
}
