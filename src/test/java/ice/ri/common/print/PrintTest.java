/*
 * Loads local HTML pages into the icemain0 viewport of a StormBase whose top-level container is
 * the content pane of an 800 by 600 JFrame. The print preview and page setup dialogs are then
 * driven through their AWT controls, and the tests read back the StormPageFormat they return. Each
 * dialog is opened with invokeLater, and its showDialog result is stored in result, while the test
 * thread finds the window by title. It then acts on it through act(), which runs on the event
 * thread and waits. Further tests print a frameset to a PostScript file and count its pages, and
 * check PrintUtilities' scaling and frameset rules.
 */
package ice.ri.common.print;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ice.ri.common.print.awt.PageSetupDialog;
import ice.ri.common.print.awt.PrintPreviewDialog;
import ice.ri.common.print.jdk13.PrintHelper13;
import ice.storm.CallbackAdapter;
import ice.storm.StormBase;
import ice.storm.StormPrinter;
import ice.storm.Viewport;
import ice.storm.print.AbstractPageDecoration;
import ice.storm.print.StormPageFormat;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.JobAttributes;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.print.PrintServiceLookup;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Print preview, page setup and printing on loaded pages, and the paging rules under them. */
class PrintTest {
	@TempDir
	File dir;

	StormBase storm = new StormBase();
	JFrame frame = new JFrame();
	/**
	 * Written by the runnable in show() on the event thread; read only after the dialog has
	 * closed.
	 */
	StormPageFormat result;

	PrintTest() {
		frame.setBounds(0, 0, 800, 600);
		storm.setViewportCallback(new CallbackAdapter() {
			public Container createTopLevelContainer(Viewport vp) {
				// The frame is shown once the engine asks for a container.
				frame.setVisible(true);
				return frame.getContentPane();
			}
		});
	}

	@AfterEach
	void close() {
		storm.dispose();
		frame.dispose();
	}

	String file(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return "file://localhost" + f.getAbsolutePath();
	}

	Viewport load(String location) throws Exception {
		final Vector done = new Vector();
		storm.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// Counts only the top-level viewport's finished event, so frames finishing inside
				// a frameset do not end the wait.
				if (((Viewport)e.getSource()).getParent() == null && "finished".equals(e.getNewValue())) {
					done.addElement(e);
				}
			}
		}, "icemain0");
		storm.renderContent(location, null, "icemain0");
		// Up to ten seconds for the finished event, then half a second and an empty pass of the
		// event queue before returning the viewport.
		for (int i = 0; i < 100 && done.isEmpty(); i++) Thread.sleep(100);
		Thread.sleep(500);
		act(frame, null);
		return storm.findViewportByName("icemain0");
	}

	String longPage() throws Exception {
		StringBuffer sb = new StringBuffer("<html><head><title>Long</title></head><body>");
		// 80 paragraphs make the page run over several printed pages.
		for (int i = 0; i < 80; i++) sb.append("<p>Paragraph ").append(i).append(" of a long page.</p>");
		return file("long.html", sb + "</body></html>");
	}

	String frameset() throws Exception {
		// The frameset refers to short.html and long.html by relative name, so both are written
		// into the same folder first; frame a takes 30% of the width.
		longPage();
		file("short.html", "<p>Short</p>");
		return file("f.html", "<html><head><title>F</title></head><frameset cols=\"30%,*\">"
			+ "<frame name=\"a\" src=\"short.html\"><frame name=\"b\" src=\"long.html\"></frameset></html>");
	}

	/** Dispatches the event (none: just waits for the queue) on the event thread. */
	static void act(final Component c, final AWTEvent e) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				// With a null event the call only waits until the events queued before it have
				// run.
				if (e != null) c.dispatchEvent(e);
			}
		});
	}

	static Vector all(Container c, Class type, Vector v) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponent(i);
			if (type.isInstance(k)) v.addElement(k);
			// Depth-first in component order; nth and the index arguments of choose and type count
			// in this order.
			if (k instanceof Container) all((Container)k, type, v);
		}
		return v;
	}

	static Component nth(Container c, Class type, int n) {
		return (Component)all(c, type, new Vector()).elementAt(n);
	}

	static void press(Container w, String label) throws Exception {
		Vector v = all(w, Button.class, new Vector());
		for (int i = 0; i < v.size(); i++) {
			Button b = (Button)v.elementAt(i);
			// Every button with that label is pressed, not only the first.
			if (b.getLabel().equals(label)) act(b, new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
		}
	}

	static void choose(Container w, int n, String item) throws Exception {
		Choice c = (Choice)nth(w, Choice.class, n);
		c.select(item);
		act(c, new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
	}

	static void type(Container w, int n, String text) throws Exception {
		TextField t = (TextField)nth(w, TextField.class, n);
		t.setText(text);
		act(t, new ActionEvent(t, ActionEvent.ACTION_PERFORMED, text));
	}

	/** The page shown and the page count, from the number field and the label. */
	static String shown(Container w) {
		// The number field shows the current page and the first label the rest, so "2" and " of 5"
		// give "2 of 5".
		return ((TextField)nth(w, TextField.class, 0)).getText() + ((Label)nth(w, Label.class, 0)).getText();
	}

	/** The pixels of the preview's page, drawn anew. */
	static int[] page(Container w) throws Exception {
		// Paints every component whose class name ends in PrintComponent into one 900 by 1200
		// image on the event thread, returning the pixels row by row, 900 per row.
		final Vector v = all(w, Component.class, new Vector());
		final BufferedImage image = new BufferedImage(900, 1200, BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < v.size(); i++) {
					Component c = (Component)v.elementAt(i);
					if (c.getClass().getName().endsWith("PrintComponent")) c.paint(image.getGraphics());
				}
			}
		});
		return image.getRGB(0, 0, 900, 1200, null, 0, 900);
	}

	static int count(Container w) {
		// The label reads " of N"; skipping its four characters leaves the count, so " of 5" gives
		// 5.
		return Integer.parseInt(((Label)nth(w, Label.class, 0)).getText().substring(4));
	}

	/** Waits for the modal dialog of that title that showDialog opened. */
	static Dialog dialog(String title) throws Exception {
		// Up to 100 polls of 50 ms for a showing dialog whose title starts with the given text.
		for (int i = 0; i < 100; i++) {
			Window[] ws = Window.getWindows();
			for (int j = 0; j < ws.length; j++) {
				if (ws[j].isShowing() && ws[j] instanceof Dialog && ((Dialog)ws[j]).getTitle().startsWith(title)) return (Dialog)ws[j];
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	Dialog show(final Object d) throws Exception {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				result = d instanceof PrintPreviewDialog ? ((PrintPreviewDialog)d).showDialog() : ((PageSetupDialog)d).showDialog();
			}
		});
		return dialog(d instanceof PrintPreviewDialog ? "Print preview" : "Page Setup");
	}

	@Test
	void previewMovesThroughPagesZoomsAndTurns() throws Exception {
		Viewport vp = load(longPage());
		Dialog d = show(new PrintPreviewDialog(frame, vp, new StormPageFormat()));
		// The first Choice sets the zoom; n is the page count at 100%.
		choose(d, 0, "100%");
		int n = count(d);
		assertTrue(n > 2);
		press(d, ">");
		assertEquals("2 of " + n, shown(d));
		press(d, ">|");
		// The pixels of the last page are kept so the next step can show that ">" does not move
		// past it.
		int[] last = page(d);
		press(d, ">");
		assertEquals(n + " of " + n, shown(d));
		assertArrayEquals(last, page(d), "next on the last page keeps showing it");
		// Typing 3 and firing the field's action jumps straight to that page.
		type(d, 0, "3");
		assertEquals("3 of " + n, shown(d));
		press(d, "|<");
		press(d, "<");
		assertEquals("1 of " + n, shown(d));
		// Landscape gives more pages than n, and Portrait restores exactly n.
		press(d, "Landscape");
		assertTrue(count(d) > n);
		press(d, "Portrait");
		assertEquals(n, count(d));
		press(d, ">");
		// The preview was on page 2, and the new zoom of 50% must restart at page 1 with fewer
		// pages.
		choose(d, 0, "50%");
		assertTrue(count(d) < n);
		assertEquals("1 of " + count(d), shown(d), "a new zoom starts at the first page");
		press(d, "Close");
		act(d, null);
		assertFalse(d.isShowing());
		// Closing returns the format with the last zoom as its scale.
		assertEquals(0.5, result.getScale());
	}

	@Test
	void previewPagesAgainWhenItsViewportRendersAndStopsListeningOnClose() throws Exception {
		Viewport vp = load(file("short.html", "<p>Short</p>"));
		Dialog d = show(new PrintPreviewDialog(frame, vp, new StormPageFormat()));
		assertEquals(1, count(d));
		// Loading into the same viewport while the preview is open must make it page again, now
		// with several pages.
		load(longPage());
		press(d, ">|");
		assertTrue(count(d) > 1);
		press(d, "Close");
		// After Close, a further load must end with contentRendering as the last event the
		// viewport fires.
		assertEquals("contentRendering", last(vp, file("b.html", "<p>B</p>")));
	}

	@Test
	void previewOfAPageThatFailedOpensNothing() throws Exception {
		final Vector errors = new Vector();
		storm.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if ("error".equals(e.getNewValue())) errors.addElement(e);
			}
		}, "none");
		// none.html is never written, so loading it ends in an error event.
		storm.renderContent(new File(dir, "none.html").toURI().toString(), null, "none");
		for (int i = 0; i < 100 && errors.isEmpty(); i++) Thread.sleep(50);
		// Called on the test thread: for a viewport whose load failed, showDialog must return a
		// format at once instead of opening a modal dialog.
		assertNotNull(new PrintPreviewDialog(frame, storm.findViewportByName("none"), new StormPageFormat()).showDialog());
	}

	/** Loads the location and gives the name of the last event the viewport fired. */
	String last(Viewport vp, String location) throws Exception {
		final String[] name = new String[1];
		// Each event overwrites name, so after the load it holds the property of the last event.
		vp.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				name[0] = e.getPropertyName();
			}
		});
		load(location);
		return name[0];
	}

	@Test
	void pageSetupAppliesItsChoicesOnOkAndNothingOnCancel() throws Exception {
		Viewport vp = load(longPage());
		StormPageFormat f = new StormPageFormat();
		// With unit 1 the default 36-point margin shows as 12.7, so margins are in millimetres;
		// 25.4 then becomes 72 points.
		f.setPageSetupDialogUnit(1);
		Dialog d = show(new PageSetupDialog(frame, vp, f));
		assertEquals("12.7", ((TextField)nth(d, TextField.class, 1)).getText());
		// A4 is 595 by 842 points; with the second Checkbox set, landscape, the page width becomes
		// 842, and clearing the third turns fitting off.
		choose(d, 0, "A4");
		((Checkbox)nth(d, Checkbox.class, 2)).setState(false);
		((Checkbox)nth(d, Checkbox.class, 1)).setState(true);
		// A scale of 80 in the first field gives 0.8.
		type(d, 0, "80");
		type(d, 1, "25.4");
		choose(d, 1, "Blank");
		choose(d, 2, "Title");
		choose(d, 3, "Blank");
		choose(d, 5, "Page # of #");
		press(d, "OK");
		act(d, null);
		assertEquals(842, result.getPageWidth());
		assertEquals(PageFormat.LANDSCAPE, result.getOrientation());
		assertFalse(result.isScaleToFitEnabled());
		assertEquals(0.8, result.getScale(), 1e-9);
		assertEquals(72, result.getMargin(1), 1e-9);
		String names = "";
		for (int i = 0; i < result.getDecoration().size(); i++) {
			AbstractPageDecoration p = (AbstractPageDecoration)result.getDecoration().elementAt(i);
			// Date/Time text is left out as it depends on the clock; the others give their text
			// for page 2 of 3.
			names += p.getName() + p.getVerticalAlignment() + p.getHorizontalAlignment()
				+ (p.getName() == "Date/Time" ? "" : p.getText(2, 3)) + "|";
		}
		// Each entry is name, vertical then horizontal alignment, then text: the title "Long" at 0
		// and 1, the URL at 1 and 0, "Page 2 of 3" at 1 and 1.
		assertEquals("Title01Long|URL10" + vp.getLocation() + "|Page # of #11Page 2 of 3|Date/Time12|", names);

		// Unit 2 shows margins in inches, so the 36-point margin reads as 0.5.
		result.setPageSetupDialogUnit(2);
		PageSetupDialog setup = new PageSetupDialog(frame, vp, result);
		// A second dialog made after setup, with its own format, must not change what setup edits.
		new PageSetupDialog(frame, vp, new StormPageFormat());
		d = show(setup);
		assertEquals("0.5", ((TextField)nth(d, TextField.class, 2)).getText());
		choose(d, 0, "Letter");
		type(d, 2, "3");
		press(d, "Cancel");
		act(d, null);
		// Cancel keeps the A4 landscape width of 842 though Letter was chosen, and margin 3 stays
		// 36 points though 3 was typed.
		assertEquals(842, result.getPageWidth(), "its own format, though another dialog was made after it");
		assertEquals(36, result.getMargin(3), 1e-9);
	}

	@Test
	void printHelper13PrintsEachFrameOrTheLayoutToAFile() throws Exception {
		// Skipped when no default print service is found.
		assumeTrue(PrintServiceLookup.lookupDefaultPrintService() != null, "no printer");
		Viewport vp = load(frameset());
		StormPageFormat f = new StormPageFormat();
		// Format 1 prints each frame on its own, so the expected total is the sum of the frames'
		// page counts; format 3 gives a single page and format 2 none.
		f.setFramePrintFormat(1);
		int pages = 0;
		for (Viewport c = vp.getFirstChild(); c != null; c = c.getNextSibling()) {
			StormPrinter p = c.getPilot().createPrinter();
			p.setStormPageFormat(f);
			pages += p.getPageCount();
		}
		assertTrue(pages > 2);
		assertEquals(pages, printedPages(vp, f));
		f.setFramePrintFormat(3);
		assertEquals(1, printedPages(vp, f));
		f.setFramePrintFormat(2);
		assertEquals(0, printedPages(vp, f), "a format with no pages prints none");
	}

	int printedPages(Viewport vp, StormPageFormat f) throws Exception {
		// Prints with no dialog into a PostScript file and counts the "%%Page: " comments that
		// start lines: the number of split pieces minus one.
		File out = File.createTempFile("print", ".ps", dir);
		JobAttributes job = new JobAttributes();
		job.setDialog(JobAttributes.DialogType.NONE);
		job.setDestination(JobAttributes.DestinationType.FILE);
		job.setFileName(out.getPath());
		job.setDefaultSelection(JobAttributes.DefaultSelectionType.RANGE);
		new PrintHelper13(vp, f, job).print(frame);
		String ps = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
		return ps.split("\n%%Page: ").length - 1;
	}

	@Test
	void adjustScaleShrinksOnlyWideContentWhenFitIsOn() {
		StormPageFormat f = new StormPageFormat();
		PrintUtilities.adjustScale(f, 1080);
		// With fitting on by default, content 1080 wide is halved to fit, while content 300 wide
		// keeps scale 1 and is not enlarged.
		assertEquals(0.5, f.getScale(), 1e-9);
		PrintUtilities.adjustScale(f, 300);
		assertEquals(1, f.getScale());
		f.setScaleToFitEnabled(false);
		f.setScale(0.7);
		// With fitting off, the set scale of 0.7 is left alone even for wide content.
		PrintUtilities.adjustScale(f, 1080);
		assertEquals(0.7, f.getScale());
	}

	@Test
	void isFramesetOnlyForTheFramesetDocument() throws Exception {
		assertFalse(PrintUtilities.isFrameset(load(longPage())));
		Viewport vp = load(frameset());
		// Only the viewport holding the frameset document counts, not a frame inside it.
		assertTrue(PrintUtilities.isFrameset(vp));
		assertFalse(PrintUtilities.isFrameset(vp.getFirstChild()));
	}
}
