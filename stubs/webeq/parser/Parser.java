// Stand-in for the MathML renderer's parser: reads an equation's source into its boxes.
package webeq.parser;

import webeq.app.Box;
import webeq.app.Handler;
import webeq.util.ErrorHandler;

public abstract class Parser {
	protected Handler handler;

	public void init(Handler handler) {
		this.handler = handler;
	}

	/** Adds the boxes of the source's equation to root. */
	public abstract void parse(String source, String baseUri, Box root, ErrorHandler errors) throws Exception;
}
