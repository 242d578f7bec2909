/*
 * Drives StormBase directly, loading temporary HTML files into the viewport icemain0. It checks
 * what two of the browser's listeners produce: the parse tree that ParseTreePrinter writes to a
 * file, and the visited state that VisitedLinks gives anchors. Only events from top-level
 * viewports are kept in events. load waits for the first finished or error state after its own
 * start.
 */
package ice.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ice.pilots.html4.DAnchorElement;
import ice.pilots.html4.ThePilot;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.html.HTMLCollection;

/** The engine as the browser joins it: parse trees and visited links. */
class EngineTest {
	@TempDir
	File dir;

	StormBase storm = new StormBase();
	Vector events = new Vector();

	EngineTest() {
		storm.setViewportCallback(new MyCallbackView());
		storm.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// Frame viewports have a parent, so a frame's own finished or error state is never
				// counted and never ends load.
				if (((Viewport)e.getSource()).getParent() == null) {
					events.addElement(e);
				}
			}
		}, null);
	}

	String file(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return "file://localhost" + f.getAbsolutePath();
	}

	/** Loads the location into icemain0 and waits until it has shown or failed. */
	Viewport load(String location) throws Exception {
		int from = events.size();
		storm.renderContent(location, null, "icemain0");
		// Polls for up to 100 × 100 ms = 10 s.
		for (int i = 0; i < 100 && last(from) == null; i++) {
			Thread.sleep(100);
		}
		assertTrue(last(from) != null, "load did not end");
		return storm.findViewportByName("icemain0");
	}

	/**
	 * Returns the first finished or error value at or after index from, or null while none has
	 * arrived.
	 */
	String last(int from) {
		for (int i = from; i < events.size(); i++) {
			Object v = ((PropertyChangeEvent)events.elementAt(i)).getNewValue();
			if ("finished".equals(v) || "error".equals(v)) {
				return (String)v;
			}
		}
		return null;
	}

	String page() throws Exception {
		file("b.html", "<p>B</p>");
		return file("a.html", "<html><head><title>A page</title></head>\n<body vlink=\"#ff0000\">"
			+ "<h1>Hello</h1><p>Go to <a href=\"b.html\">B</a> or <a href=\"sub/c.html\">C</a></p></body></html>");
	}

	String tree(String location) throws Exception {
		// The file is named by the location's hash code, so each location gets its own file.
		// Printers added by earlier calls stay registered and keep writing to their own files.
		File out = new File(dir, location.hashCode() + ".txt");
		storm.addPropertyChangeListener(new ParseTreePrinter(out.getPath()), null);
		load(location);
		String text = "";
		// The printer may still be writing after load ends, so the file is reread until it ends
		// with the closing HTML tag, for up to 10 s.
		for (int i = 0; i < 100 && !text.endsWith("</HTML>\n"); i++) {
			Thread.sleep(100);
			text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		}
		return text;
	}

	@Test
	void parseTreeOfPageAndOfFrameset() throws Exception {
		// Tag names, attribute names and attribute values come out upper-cased, e.g. href="b.html"
		// becomes HREF="B.HTML", and each child is indented two more spaces.
		String a = page();
		assertEquals("\n******************\nDocument source is " + a + "\n******************\n\n"
			+ "<HTML>\n  <HEAD>\n    <TITLE>\n      A page\n    </TITLE>\n  </HEAD>\n"
			+ "  <BODY VLINK=\"#FF0000\">\n    <H1>\n      Hello\n    </H1>\n    <P>\n      Go to \n"
			+ "      <A HREF=\"B.HTML\">\n        B\n      </A>\n       or \n"
			+ "      <A HREF=\"SUB/C.HTML\">\n        C\n      </A>\n    </P>\n  </BODY>\n</HTML>\n", tree(a));

		String f = file("f.html", "<html><head><title>Frames</title></head><frameset cols=\"30%,*\">"
			+ "<frame name=\"left\" src=\"a.html\"><frame src=\"b.html\"></frameset></html>");
		String text = tree(f);
		// The frameset output is compared from its first <HTML>, which skips the header that names
		// the source.
		assertEquals("<HTML>\n  <HEAD>\n    <TITLE>\n      Frames\n    </TITLE>\n  </HEAD>\n"
			+ "  <FRAMESET COLS=\"30%,*\">\n    <FRAME NAME=\"LEFT\" SRC=\"A.HTML\">\n    </FRAME>\n"
			+ "    <FRAME SRC=\"B.HTML\">\n    </FRAME>\n  </FRAMESET>\n</HTML>\n",
			text.substring(text.indexOf("<HTML>")));
		// The frames become child viewports in document order: the named one first, then the one
		// showing b.html.
		Viewport top = storm.findViewportByName("icemain0");
		Viewport left = top.getFirstChild();
		assertEquals("left", left.getName());
		assertEquals("A page", ((ThePilot)left.getPilot()).getDDocument().getTitle());
		// file rewrites b.html with the same text and returns the same location string again.
		assertEquals(file("b.html", "<p>B</p>"), left.getNextSibling().getLocation());
	}

	@Test
	void anchorsToRequestedLocationsAreVisited() throws Exception {
		storm.addPropertyChangeListener(new VisitedLinks(), null);
		String a = page();
		// b.html is loaded first, so when a.html then loads, its first anchor counts as visited
		// and the one to sub/c.html, never loaded, does not.
		load(a.replace("a.html", "b.html"));
		HTMLCollection links = ((ThePilot)load(a).getPilot()).getDDocument().getLinks();
		assertTrue(((DAnchorElement)links.item(0)).getVisited());
		assertFalse(((DAnchorElement)links.item(1)).getVisited());
	}
}
