// Stand-in for the MathML renderer's error handler: a malformed equation stops its parse.
package webeq.util;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ErrorHandler implements org.xml.sax.ErrorHandler {
	public void warning(SAXParseException e) {
	}

	public void error(SAXParseException e) {
	}

	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}
}
