/*
 * Checks find-in-page in pages that a StormBase renders into a visible JFrame. The constructor
 * makes every viewport draw into the frame's content pane and counts "finished" events for
 * icemain0. load uses that counter to wait until a page has rendered. The first test drives a
 * SearchDialog by sending AWT events to its controls on the event thread. The second drives a
 * SearchHelper over a two-frame frameset and records every status callback in seen, so a whole
 * sequence can be compared as one string.
 */
package ice.ri.common.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import ice.browser.SearchDialog;
import ice.storm.CallbackAdapter;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Find over pages and framesets, through the dialog's controls and through the helper's rules. */
class SearchTest {
	/**
	 * JUnit fills this with a fresh temporary directory for each test; pages are written there and
	 * loaded as file URIs.
	 */
	@TempDir
	File dir;

	JFrame frame = new JFrame();
	StormBase storm = new StormBase();
	/**
	 * Each listener callback is appended here as a string, in call order, such as "2:4" or "reset
	 * 4".
	 */
	Vector seen = new Vector();
	/**
	 * Raised by the listener on the AWT side and read by load's polling loop; only differences
	 * matter, never the absolute value.
	 */
	int finished;

	SearchTest() {
		frame.setSize(600, 400);
		frame.setVisible(true);
		// Returning the frame's content pane puts each rendered pane into a real component tree,
		// which is what lets pane() find it by walking containers.
		storm.setViewportCallback(new CallbackAdapter() {
			public Container createTopLevelContainer(Viewport vp) {
				return frame.getContentPane();
			}
		});
		// Registered for icemain0 only, and counts only events whose new value is "finished".
		storm.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if ("finished".equals(e.getNewValue())) {
					finished++;
				}
			}
		}, "icemain0");
	}

	@AfterEach
	void close() {
		storm.dispose();
		frame.dispose();
	}

	/**
	 * Notes the counter, starts rendering, then polls up to 100 times at 100 ms (about ten
	 * seconds) for it to move; the viewport is returned whether or not it moved.
	 */
	Viewport load(String page) throws Exception {
		int from = finished;
		storm.renderContent(new File(dir, page).toURI().toString(), null, "icemain0");
		for (int i = 0; i < 100 && finished == from; i++) {
			Thread.sleep(100);
		}
		return storm.findViewportByName("icemain0");
	}

	void write(String name, String text) throws Exception {
		Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Depth-first walk that adds a match before descending into it, so elementAt(0) is the first
	 * match in tree order; the same Vector is filled at every level and returned.
	 */
	static Vector all(Container c, Class type, Vector found) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponent(i);
			if (type.isInstance(k)) {
				found.addElement(k);
			}
			if (k instanceof Container) {
				all((Container)k, type, found);
			}
		}
		return found;
	}

	/**
	 * Takes the first JEditorPane under the viewport; Vector.elementAt throws
	 * ArrayIndexOutOfBoundsException if there is none.
	 */
	static JEditorPane pane(Viewport vp) {
		return (JEditorPane)all(vp.getTopLevelContainer(), JEditorPane.class, new Vector()).elementAt(0);
	}

	/**
	 * invokeAndWait blocks until r has run on the event thread, and wraps any exception it throws
	 * in InvocationTargetException.
	 */
	static void edt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	@Test
	void dialogFindsThroughItsControls() throws Exception {
		write("p.html", "<html><body><p>Apple apple pineapple</p></body></html>");
		final Viewport vp = load("p.html");
		// The dialog is built on the event thread without waiting; the loop below then polls up to
		// 50 times for a SearchDialog that is showing.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new SearchDialog(frame, vp);
			}
		});
		Window d = null;
		for (int i = 0; i < 50 && d == null; i++) {
			Thread.sleep(100);
			Window[] ws = Window.getWindows();
			for (int j = 0; j < ws.length; j++) {
				if (ws[j] instanceof SearchDialog && ws[j].isShowing()) {
					d = ws[j];
				}
			}
		}
		final Vector buttons = all(d, Button.class, new Vector());
		final Vector boxes = all(d, Checkbox.class, new Vector());
		final TextField field = (TextField)all(d, TextField.class, new Vector()).elementAt(0);
		final Label label = (Label)all(d, Label.class, new Vector()).elementAt(0);
		// Controls are picked by tree order: the first Button is pressed as "next", the first
		// Checkbox is used as the highlight switch, and the first Label is read as the status.
		final Button next = (Button)buttons.elementAt(0);
		final Vector out = new Vector();
		edt(new Runnable() {
			public void run() {
				// Blank text must leave next disabled and "apple" must enable it, giving the
				// leading false, true in the expected string.
				field.setText("  ");
				field.dispatchEvent(new TextEvent(field, TextEvent.TEXT_VALUE_CHANGED));
				out.addElement(Boolean.valueOf(next.isEnabled()));
				field.setText("apple");
				field.dispatchEvent(new TextEvent(field, TextEvent.TEXT_VALUE_CHANGED));
				out.addElement(Boolean.valueOf(next.isEnabled()));
				// "Apple apple pineapple" has matches at offsets 0, 6 and 16 from its start, so
				// the first three presses select first, first+6 and first+16; the fourth wraps and
				// shows the end-of-page message back at first.
				for (int i = 0; i < 4; i++) {
					next.dispatchEvent(new ActionEvent(next, ActionEvent.ACTION_PERFORMED, ""));
					out.addElement(label.getText() + "|" + pane(vp).getSelectionStart());
				}
				// The text changes without a TextEvent; the expected selection start after the
				// next press is first+6.
				field.setText(" apple");
				next.dispatchEvent(new ActionEvent(next, ActionEvent.ACTION_PERFORMED, ""));
				out.addElement(Integer.valueOf(pane(vp).getSelectionStart()));
				// Turning on highlight with a SELECTED ItemEvent must give three highlights while
				// the label keeps the match count.
				Checkbox highlight = (Checkbox)boxes.elementAt(0);
				highlight.setState(true);
				highlight.dispatchEvent(new ItemEvent(highlight, ItemEvent.ITEM_STATE_CHANGED, highlight, ItemEvent.SELECTED));
				out.addElement(label.getText() + "|" + pane(vp).getHighlighter().getHighlights().length);
				// Escape must hide the dialog, and the asserts below check that it also cleared
				// every highlight.
				field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
			}
		});
		// The paragraph's offset is read from the document rather than hard-coded, because the
		// document can hold content before the text.
		int first = pane(vp).getDocument().getText(0, pane(vp).getDocument().getLength()).indexOf("Apple");
		assertEquals("[false, true, 3 matches found|" + first + ", 3 matches found|" + (first + 6) + ", 3 matches found|" + (first + 16)
			+ ", Reached end of page, continued from top/bottom|" + first + ", " + (first + 6) + ", 3 matches found|3]", out.toString());
		assertFalse(d.isShowing());
		assertEquals(0, pane(vp).getHighlighter().getHighlights().length);
	}

	/** The text at the active viewport's selection, nine characters from where it starts. */
	String at() throws Exception {
		JEditorPane p = pane(storm.getActiveViewport());
		// Document.getText throws BadLocationException if fewer than nine characters follow the
		// selection start.
		return p.getDocument().getText(p.getSelectionStart(), 9);
	}

	/**
	 * Sums the highlights in the root's first two child viewports, which are the frameset's left
	 * and right frames.
	 */
	int highlights(Viewport root) {
		return pane(root.getFirstChild()).getHighlighter().getHighlights().length
			+ pane(root.getFirstChild().getNextSibling()).getHighlighter().getHighlights().length;
	}

	@Test
	void helperWalksCountsAndResetsAcrossFrames() throws Exception {
		write("a.html", "<p>Left: apple one, pineapple two.</p>");
		write("b.html", "<p>Right: Apple three, apple four.</p>");
		write("f.html", "<html><frameset cols=\"50%,*\"><frame src=\"a.html\"><frame src=\"b.html\"></frameset></html>");
		Viewport root = load("f.html");
		SearchHelper h = new SearchHelper(root);
		h.init();
		h.addSearchStatusEventListener(new SearchStatusEventListener() {
			public void setSearchStatusMessage(int status, int count) {
				seen.addElement(status + ":" + count);
			}

			public void setSearchEnabled(boolean enable) {
				seen.addElement("enabled " + enable);
			}

			public void reset(int restype) {
				seen.addElement("reset " + restype);
			}
		});
		// Makes the left frame active so the walk begins in a.html.
		root.getFirstChild().getPilot().viewportBecameActive();
		// Case-insensitive "apple" matches twice per frame (apple, pineapple; Apple, apple), hence
		// the "2:4" event.
		h.setSearchText("apple");
		Vector walk = new Vector();
		walk.addElement(at());
		// Four next steps go to apple two, Apple thr, apple fou, then wrap to apple one with
		// status 1. Two previous steps wrap back to apple fou (status 1) and then reach Apple thr
		// (status 2).
		for (int i = 0; i < 4; i++) {
			h.findNext();
			walk.addElement(at());
		}
		h.findPrevious();
		walk.addElement(at());
		h.findPrevious();
		walk.addElement(at());
		assertEquals("[apple one, apple two, Apple thr, apple fou, apple one, apple fou, Apple thr]", walk.toString());
		assertEquals("[2:4, 2:0, 2:0, 2:0, 1:0, 1:0, 2:0]", seen.toString());

		seen.removeAllElements();
		// Case sensitivity drops "Apple" (2:3) and whole words drop "pineapple" (2:2); the two
		// highlights counted here match those two whole-word matches.
		h.setCaseSensitiveEnabled(true);
		h.setWordSearchEnabled(true);
		h.setHighlighted(true);
		int on = highlights(root);
		h.setHighlighted(false);
		assertEquals(0, highlights(root));
		// "pear" occurs in neither frame, so the events report status 0 with count 0.
		h.setSearchText("pear");
		h.findNext();
		assertEquals("[2:3, 2:2, 2:2, 0:0, 0:0]", seen.toString());
		assertEquals(2, on);

		seen.removeAllElements();
		// Reloading the frameset must clear both options but keep the text. The expected events
		// are "2:2" from setSearchText under the old options, then "enabled false", "reset 4",
		// "reset 4", "reset 3", "enabled true", and finally the "2:0" from findNext.
		h.setSearchText("apple");
		load("f.html");
		assertFalse(h.isCaseSensitiveEnabled() || h.isWordSearchEnabled());
		h.findNext();
		assertEquals("apple one", at());
		assertEquals("[2:2, enabled false, reset 4, reset 4, reset 3, enabled true, 2:0]", seen.toString());
	}
}
