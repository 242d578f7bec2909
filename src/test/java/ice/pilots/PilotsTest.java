/*
 * Loads local files into named viewports of a StormBase engine and checks four content handlers: a
 * DOM tree view of another viewport, a script console, SVG and MathML. The constructor gives the
 * engine plain panels as top-level containers and answers script dialogs with canned replies,
 * noting each one in dialogs. It also logs every property change as "viewport property old new" in
 * events. load() starts a render and polls that log for the line that ends it. The tests then
 * inspect the components that all() finds, walk the tree model, or paint a pilot into an image.
 */
package ice.pilots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ice.storm.CallbackAdapter;
import ice.storm.LPilot;
import ice.storm.ScripterCallback;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.TextArea;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The DOM viewer, the ECMAScript console, the SVG and the MathML pilots in the engine. */
class PilotsTest {
	@TempDir
	File dir;

	StormBase storm = new StormBase();
	/**
	 * load() reads events on the test thread while the listeners append to it.
	 */
	Vector events = new Vector();
	Vector dialogs = new Vector();

	PilotsTest() {
		storm.setViewportCallback(new CallbackAdapter() {
			public Container createTopLevelContainer(Viewport vp) {
				return new JPanel();
			}
		});
		storm.setScripterCallback(new ScripterCallback() {
			public void scriptAlert(Viewport vp, String message) {
				dialogs.addElement("alert " + message);
			}

			public boolean scriptConfirm(Viewport vp, String message) {
				dialogs.addElement("confirm " + message);
				return true;
			}

			public String scriptPrompt(Viewport vp, String message, String defaultValue) {
				dialogs.addElement("prompt " + message + " " + defaultValue);
				// prompt always answers "Ann" and confirm answers true, so the console script ends
				// by alerting "Hi Ann".
				return "Ann";
			}
		});
		storm.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// Entries look like "icemain0 contentRendering null finished": source viewport
				// name, property name, old value and new value.
				events.addElement(((Viewport)e.getSource()).getName() + " " + e.getPropertyName() + " "
					+ e.getOldValue() + " " + e.getNewValue());
			}
		}, null);
	}

	String file(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		// Returns the file's file: URI, usable as a location for renderContent.
		return f.toURI().toString();
	}

	/** Loads into the top-level viewport and waits for the event that ends with the text. */
	Viewport load(String location, String name, String until) throws Exception {
		// Only events logged after this point count, so an event left over from an earlier load
		// cannot end this wait.
		int from = events.size();
		storm.renderContent(location, null, name);
		// Polls up to 100 times at 100 ms, about ten seconds, then fails and prints the whole log.
		for (int i = 0; i < 100; i++) {
			for (int j = from; j < events.size(); j++) {
				if (((String)events.elementAt(j)).endsWith(until)) {
					// An empty task run with invokeAndWait lets the event-queue work already
					// posted finish before the viewport is inspected.
					EventQueue.invokeAndWait(new Runnable() {
						public void run() {
						}
					});
					return storm.findViewportByName(name);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + until + " in " + events);
	}

	/**
	 * Depth-first in component order, so elementAt(0) is the first match in the hierarchy.
	 */
	static Vector all(Container c, Class type, Vector found) {
		Component[] cs = c.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (type.isInstance(cs[i])) {
				found.addElement(cs[i]);
			}
			if (cs[i] instanceof Container) {
				all((Container)cs[i], type, found);
			}
		}
		return found;
	}

	/**
	 * Each level adds one space of indent; every node's user object gets its own line.
	 */
	static String lines(DefaultMutableTreeNode n, String indent) {
		String s = indent + n.getUserObject() + "\n";
		for (int i = 0; i < n.getChildCount(); i++) {
			s += lines((DefaultMutableTreeNode)n.getChildAt(i), indent + " ");
		}
		return s;
	}

	/** The pixels the pilot paints on black. */
	static int painted(LPilot pilot) {
		// A new TYPE_INT_RGB image starts black, so any non-zero RGB pixel was painted; the 400
		// indices cover the 20 by 20 pixels, i % 20 being the column and i / 20 the row.
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		pilot.paint(image.getGraphics());
		int n = 0;
		for (int i = 0; i < 400; i++) {
			n += (image.getRGB(i % 20, i / 20) & 0xffffff) != 0 ? 1 : 0;
		}
		return n;
	}

	@Test
	void domViewerShowsTheTreeOfTheNamedViewport() throws Exception {
		load(file("a.html", "<html><head><title>T</title></head><body><p class=\"c\">Hi <b>you</b></p></body></html>"),
			"icemain0", "contentRendering null finished");
		// "dom:icemain0" names the viewport whose document the DOM viewer shows, here the page
		// loaded just before.
		Viewport dom = load("dom:icemain0", "dom", "dom contentRendering null finished");
		JTree tree = (JTree)all(dom.getTopLevelContainer(), JTree.class, new Vector()).elementAt(0);
		// The ten lines are the root, html, head, title, T, body, p, "Hi ", b and you, and ten
		// rows in the JTree mean every node is shown expanded.
		assertEquals("dom:icemain0\n html\n  head\n   title\n    T\n  body\n   p class=\"c\"\n    Hi \n    b\n     you\n",
			lines((DefaultMutableTreeNode)tree.getModel().getRoot(), ""));
		assertEquals(10, tree.getRowCount());
	}

	@Test
	void consoleEvaluatesTheWholeTextAndShowsErrors() throws Exception {
		Viewport vp = load(file("s.js", "var n = prompt('Name?', 'x');\nif (confirm('Greet?')) alert('Hi ' + n);\n1+2"),
			"js", "contentRendering null finished");
		ice.pilots.es.ThePilot console = (ice.pilots.es.ThePilot)vp.getPilot();
		Vector areas = all(vp.getTopLevelContainer(), TextArea.class, new Vector());
		// The first call evaluates the loaded script as a whole and prints 3; the second evaluates
		// the broken text put into the first TextArea, and the second TextArea collects both
		// results.
		console.actionPerformed(null);
		((TextArea)areas.elementAt(0)).setText("var x = ;");
		console.actionPerformed(null);
		assertEquals("Output\n3\nsyntax error\n", ((TextArea)areas.elementAt(1)).getText());
		// The dialogs arrive in script order: prompt, then confirm, then alert.
		assertEquals("[prompt Name? x, confirm Greet?, alert Hi Ann]", dialogs.toString());
	}

	@Test
	void svgPilotSendsTheTitleAndTheFailure() throws Exception {
		String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"20\" height=\"20\"><title>Dot</title>"
			+ "<circle cx=\"10\" cy=\"10\" r=\"5\"/>";
		// Done when the pilot reports the document title "Dot" as a title event of viewport "svg".
		load(file("a.svg", svg + "</svg>"), "svg", "svg title null Dot");
		// Without its closing tag the SVG is malformed; the expected contentLoading event carries
		// a failure message naming the file as its old value and "error" as its new value.
		String bad = file("b.svg", svg);
		load(bad, "svg", "svg contentLoading Batik SVG Pilot failed to load " + bad + " error");
	}

	@Test
	void mathPilotSizesAFractionAndPaintsNothingForABrokenDocument() throws Exception {
		String page = "<html><body><object data=\"e.mml\" type=\"application/mathml+xml\"></object></body></html>";
		String math = "<math xmlns=\"http://www.w3.org/1998/Math/MathML\">";
		file("e.mml", math + "<mi>x</mi></math>");
		// The page's object element gets a child viewport, and its pilot lays out the MathML.
		LPilot pilot = (LPilot)load(file("m.html", page), "icemain0", "icemain0 contentRendering null finished")
			.getFirstChild().getPilot();
		int w = pilot.getWidth();
		int h = pilot.getHeight();
		file("e.mml", math + "<mfrac><mi>x</mi><msup><mi>x</mi><mn>2</mn></msup></mfrac></math>");
		pilot = (LPilot)load(file("m.html", page), "icemain0", "icemain0 contentRendering null finished")
			.getFirstChild().getPilot();
		// x over x squared must be wider than x alone but less than three times as wide, and over
		// twice as tall.
		assertTrue(pilot.getWidth() > w && pilot.getWidth() < 3 * w, pilot.getWidth() + " " + w);
		assertTrue(pilot.getHeight() > 2 * h, pilot.getHeight() + " " + h);
		assertTrue(painted(pilot) > 0);
		file("e.mml", math + "<mi>e</mi></math>");
		w = ((LPilot)load(file("m.html", page), "icemain0", "icemain0 contentRendering null finished")
			.getFirstChild().getPilot()).getWidth();
		// The file is written as UTF-8, where é takes two bytes; it must measure the same width as
		// e, as one character.
		file("e.mml", math + "<mi>\u00e9</mi></math>");
		pilot = (LPilot)load(file("m.html", page), "icemain0", "icemain0 contentRendering null finished")
			.getFirstChild().getPilot();
		assertEquals(w, pilot.getWidth(), "one character, read as UTF-8");
		// A math element without its closing tag must paint no pixel.
		file("e.mml", math + "<mi>x</mi>");
		pilot = (LPilot)load(file("m.html", page), "icemain0", "icemain0 contentRendering null finished")
			.getFirstChild().getPilot();
		assertEquals(0, painted(pilot));
	}
}
