/*
 * Exercises the AWT and Swing callback sets against a real StormBase. Pages load into named
 * viewports. Calls that raise modal dialogs run on a single worker thread while the test thread
 * polls for the dialog, presses a control on the event thread and collects the result. A property
 * listener records each finished or error state in done, so the helpers wait by watching its size
 * grow. After each test the worker, the storm and every window are disposed.
 */
package ice.browser;

import static org.junit.jupiter.api.Assertions.*;

import ice.pilots.domviewer.JavaPilot;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The toolkit callbacks as Main sets them on the storm. */
public class CallbackTest {
	@TempDir
	File dir;

	private final StormBase storm = new StormBase();
	/**
	 * Terminal load states from every open call; only its size is read, as a counter.
	 */
	private final Vector done = new Vector();
	/**
	 * A modal dialog blocks the thread that opened it, so each such call runs here rather than on
	 * the test thread.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	@AfterEach
	void close() {
		// Interrupts any call still running on the worker.
		worker.shutdownNow();
		// Every window is disposed so that a later dialog() search cannot match one left showing.
		storm.dispose();
		Window[] ws = Window.getWindows();
		for (int i = 0; i < ws.length; i++) ws[i].dispose();
	}

	/**
	 * Installs cb as both callbacks, loads location into the viewport called name and waits up to
	 * 200 × 25 ms = 5 s for a finished or error state; on a timeout it goes on without failing.
	 */
	private Viewport open(CallbackImplBase cb, String name, String location) throws Exception {
		storm.setViewportCallback(cb);
		storm.setScripterCallback(cb);
		storm.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if (e.getNewValue().equals("finished") || e.getNewValue().equals("error")) done.addElement(e.getNewValue());
			}
		}, name);
		// Counted before rendering, so a state reported during renderContent itself still ends the
		// wait.
		int before = done.size();
		storm.renderContent(location, null, name);
		for (int i = 0; i < 200 && done.size() == before; i++) Thread.sleep(25);
		// An empty task run with invokeAndWait returns only after every event queued before it, so
		// the page's windows exist when the viewport is returned.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		return storm.findViewportByName(name);
	}

	/**
	 * Writes a titled page with one link to b.html and returns its file: URI.
	 */
	private String page() throws Exception {
		File f = new File(dir, "a.html");
		Files.write(f.toPath(), "<html><head><title>A</title></head><body><a href=\"b.html\">b</a></body></html>".getBytes());
		return f.toURI().toString();
	}

	/**
	 * Depth-first walk that adds c itself and every descendant of the given type to found, and
	 * returns that same vector so calls can chain or share one result.
	 */
	private static Vector find(Component c, Class type, Vector found) {
		if (type.isInstance(c)) found.addElement(c);
		if (c instanceof Container) {
			Component[] cs = ((Container)c).getComponents();
			for (int i = 0; i < cs.length; i++) find(cs[i], type, found);
		}
		return found;
	}

	/** The modal dialog of that title, once it shows. */
	private static Dialog dialog(String title) throws Exception {
		// Polls for about 120 × 25 ms = 3 s for a showing dialog whose title starts with title,
		// and returns null when none appears.
		for (int i = 0; i < 120; i++) {
			Window[] ws = Window.getWindows();
			for (int j = 0; j < ws.length; j++) {
				if (ws[j] instanceof Dialog && ws[j].isShowing() && ((Dialog)ws[j]).getTitle().startsWith(title)) {
					// Time for a modal dialog's wait to begin
					Thread.sleep(200);
					return (Dialog)ws[j];
				}
			}
			Thread.sleep(25);
		}
		return null;
	}

	/** Presses the button with that label, or Enter in the text field for null. */
	private static void press(final Dialog d, final String label) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				Vector cs = find(d, Component.class, new Vector());
				for (int i = 0; i < cs.size(); i++) {
					Object c = cs.elementAt(i);
					// With a null label, every text field gets "typed" and has its action fired;
					// no button matches, since equals(null) is false.
					if (label == null && c instanceof JTextField) {
						((JTextField)c).setText("typed");
						((JTextField)c).postActionEvent();
					}
					// AWT TextField has no postActionEvent, so its listeners are called directly
					// with a hand-made event.
					if (label == null && c instanceof TextField) {
						((TextField)c).setText("typed");
						ActionListener[] ls = ((TextField)c).getActionListeners();
						for (int j = 0; j < ls.length; j++) ls[j].actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "typed"));
					}
					if (c instanceof AbstractButton && ((AbstractButton)c).getText().equals(label)) ((AbstractButton)c).doClick();
					// AWT buttons are driven by dispatching an ActionEvent, which reaches the
					// button's action listeners.
					if (c instanceof Button && ((Button)c).getLabel().equals(label)) {
						((Button)c).dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, label));
					}
				}
			}
		});
	}

	/**
	 * Runs call on the worker, waits for its dialog and asserts that it appeared, using the title
	 * as the failure message. It then answers the dialog with label and returns call's result,
	 * waiting at most 10 s.
	 */
	private Object answer(Callable call, String title, String label) throws Exception {
		Future f = worker.submit(call);
		Dialog d = dialog(title);
		assertNotNull(d, title);
		press(d, label);
		return f.get(10, TimeUnit.SECONDS);
	}

	/**
	 * Each answer is checked against the callback's return value. For a confirm, Ok gives true and
	 * Cancel gives false. A prompt returns the typed text on Enter and its default "nobody" on
	 * Cancel. An alert returns once it is dismissed.
	 */
	private void scriptDialogsAnswer(final CallbackImplBase cb) throws Exception {
		final Viewport vp = open(cb, "icemain0", page());
		assertEquals(Boolean.TRUE, answer(new Callable() {
			public Object call() {
				return Boolean.valueOf(cb.scriptConfirm(vp, "Go on?"));
			}
		}, "Confirm", "Ok"));
		assertEquals(Boolean.FALSE, answer(new Callable() {
			public Object call() {
				return Boolean.valueOf(cb.scriptConfirm(vp, "Go on?"));
			}
		}, "Confirm", "Cancel"));
		Callable prompt = new Callable() {
			public Object call() {
				return cb.scriptPrompt(vp, "Name?", "nobody");
			}
		};
		assertEquals("typed", answer(prompt, "Prompt", null));
		assertEquals("nobody", answer(prompt, "Prompt", "Cancel"));
		assertNull(answer(new Callable() {
			public Object call() {
				cb.scriptAlert(vp, "Hello");
				return null;
			}
		}, "Alert", "Ok"));
	}

	@Test
	void awtScriptDialogsAnswer() throws Exception {
		scriptDialogsAnswer(new MyCallback_awt());
	}

	@Test
	void swingScriptDialogsAnswer() throws Exception {
		scriptDialogsAnswer(new MyCallback_swing());
	}

	@Test
	void hintIsShownOncePerHostAndContentType() throws Exception {
		MyCallback_awt cb = new MyCallback_awt();
		// Nothing listens on this port of this machine.
		String[] locations = {"http://127.0.0.2:9/a.html", "http://127.0.0.2:9/b.html", "http://127.0.0.2:9/c.txt"};
		Vector shown = new Vector();
		for (int i = 0; i < locations.length; i++) {
			// The watcher starts before open, so it is already polling while the load fails. It
			// returns null when no alert shows within about 3 s; otherwise it returns the text
			// after the 10-character "Location: " prefix of the alert's label.
			Future alert = worker.submit(new Callable() {
				public Object call() throws Exception {
					Dialog d = dialog("Alert");
					if (d == null) return null;
					Vector labels = find(d, java.awt.Label.class, new Vector());
					press(d, "Ok");
					for (int j = 0; j < labels.size(); j++) {
						String text = ((java.awt.Label)labels.elementAt(j)).getText();
						if (text.startsWith("Location: ")) return text.substring(10);
					}
					return "";
				}
			});
			open(cb, "v" + i, locations[i]);
			Object location = alert.get(20, TimeUnit.SECONDS);
			if (location != null) shown.addElement(location);
		}
		// Alerts are expected only for the first and third locations: b.html repeats a.html's host
		// and extension, while c.txt changes the extension.
		assertEquals("[" + locations[0] + ", " + locations[2] + "]", shown.toString());
	}

	@Test
	void swingButtonsAndTooltip() throws Exception {
		MyCallback_swing cb = new MyCallback_swing();
		Viewport vp = open(cb, "icemain0", page());
		Window[] ws = Window.getWindows();
		final Vector buttons = new Vector();
		Vector labels = new Vector();
		// Only showing windows are searched, so controls of windows that are already hidden are
		// left out.
		for (int i = 0; i < ws.length; i++) {
			if (ws[i].isShowing()) {
				find(ws[i], AbstractButton.class, buttons);
				find(ws[i], JLabel.class, labels);
			}
		}
		// Info, GC and View DOM are all clicked in one event-thread task; the Viewports list
		// dialog is then looked for from the test thread.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				click(buttons, "Info");
				click(buttons, "GC");
				click(buttons, "View DOM");
			}
		});
		Dialog list = dialog("Viewports");
		assertNotNull(list);
		// Its first row pairs the viewport name with its location, e.g. icemain0:
		// file:/.../a.html.
		java.awt.List rows = (java.awt.List)find(list, java.awt.List.class, new Vector()).elementAt(0);
		assertEquals("icemain0: " + vp.getLocation(), rows.getItem(0));
		press(list, "Close");
		assertFalse(list.isShowing());

		// Queued rather than waited for: the click does not return while the modal preview is
		// open, and the test thread must stay free to find and close it.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// The preview is modal: this returns once it is closed.
				click(buttons, "print");
			}
		});
		Dialog preview = dialog("Print preview");
		assertNotNull(preview);
		press(preview, "Close");
		assertFalse(preview.isShowing());

		// The first label found is expected to carry a mem: reading.
		assertTrue(((JLabel)labels.elementAt(0)).getText().contains("mem:"));

		// View DOM is expected to open a viewport named dom whose pilot is a JavaPilot; this polls
		// up to 5 s for it.
		for (int i = 0; i < 200 && (storm.findViewportByName("dom") == null
			|| !(storm.findViewportByName("dom").getPilot() instanceof JavaPilot)); i++) Thread.sleep(25);
		assertTrue(storm.findViewportByName("dom").getPilot() instanceof JavaPilot);

		final Vector panes = new Vector();
		final Container top = vp.getTopLevelContainer();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				// After the preview's zoom change has drawn the page again
				find(top, JEditorPane.class, panes);
			}
		});
		final JEditorPane pane = (JEditorPane)panes.elementAt(0);
		// The link target is the page's sibling b.html, built by replacing the file name in the
		// loaded location.
		final URL target = new URL(vp.getLocation().replace("a.html", "b.html"));
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ENTERED, target, target.toString()));
			}
		});
		// The ENTERED event should have shown a Tooltip window whose label is the target URL.
		Tooltip tip = null;
		ws = Window.getWindows();
		for (int i = 0; i < ws.length; i++) if (ws[i] instanceof Tooltip && ws[i].isShowing()) tip = (Tooltip)ws[i];
		assertNotNull(tip);
		assertEquals(target.toString(), ((JLabel)find(tip, JLabel.class, new Vector()).elementAt(0)).getText());
		// Counted first so that the wait below ends on the load the ACTIVATED link starts.
		int before = done.size();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				// A followed link gets no EXITED event once its page is replaced.
				pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, target, target.toString()));
			}
		});
		// Activation must hide the tooltip without an EXITED event; the loop then waits up to 5 s
		// for the new load to end.
		assertFalse(tip.isShowing());
		for (int i = 0; i < 200 && done.size() == before; i++) Thread.sleep(25);
	}

	/**
	 * Clicks every button whose text equals label; callers run it on the event thread.
	 */
	private static void click(Vector buttons, String label) {
		for (int i = 0; i < buttons.size(); i++) {
			AbstractButton b = (AbstractButton)buttons.elementAt(i);
			if (b.getText().equals(label)) b.doClick();
		}
	}
}
