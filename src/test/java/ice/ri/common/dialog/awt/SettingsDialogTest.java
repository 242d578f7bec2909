/*
 * Checks when the settings dialogs save and cancel their panels, using CountingPanel, which counts
 * save and cancel calls and marks itself changed whenever actionPerformed is called. Panels and
 * panel groups go into a ListSettingsDialog or DefaultSettingsDialog, and setGui or showDialog
 * builds the window. Buttons are pressed by dispatching ActionEvents, on the event thread while a
 * modal dialog is open. The tests expect only changed panels to be saved, cancel to reach panels
 * only once something changed, and a sub-dialog opened from a panel's button to act on that panel
 * alone.
 */
package ice.ri.common.dialog.awt;

import static org.junit.jupiter.api.Assertions.*;

import ice.ri.common.dialog.SettingsDialogPanelGroup;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class SettingsDialogTest {
	static class CountingPanel extends AbstractSettingsDialogPanel {
		int saves, cancels;

		CountingPanel(String name, AbstractSettingsDialog dialog) {
			super(name, dialog);
		}

		public boolean save() {
			saves++;
			return true;
		}

		public boolean cancel() {
			cancels++;
			return true;
		}

		public void actionPerformed(ActionEvent event) {
			// The event is not used, so tests pass null to mark the panel changed.
			setHasChanged(true);
		}
	}

	private final Frame frame = new Frame();

	@AfterEach
	void close() {
		frame.dispose();
	}

	private static void press(Button b) {
		// dispatchEvent delivers the event to the button's listeners on the calling thread before
		// returning.
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	@Test
	void okInShownListDialogSavesTheChangedPanel() throws Exception {
		final ListSettingsDialog dialog = new ListSettingsDialog(frame, "Settings");
		CountingPanel a = new CountingPanel("A", dialog);
		CountingPanel b = new CountingPanel("B", dialog);
		dialog.add(a);
		dialog.add(b);
		// showDialog runs through invokeLater because the modal dialog does not return until
		// closed; the test thread then polls up to five seconds for it to appear.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				dialog.showDialog();
			}
		});
		for (int i = 0; i < 100 && !dialog.isShowing(); i++) Thread.sleep(50);
		assertTrue(dialog.isShowing());
		// The list, the cards and the buttons, no stale copy from an earlier setGui on top
		assertEquals(3, dialog.getComponentCount());
		b.actionPerformed(null);
		// Pressing OK on the event thread and waiting ensures the dialog has closed and saved
		// before the assertions.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				press(dialog.okButton);
			}
		});
		assertFalse(dialog.isShowing());
		assertEquals(0, a.saves);
		assertEquals(1, b.saves);
	}

	@Test
	void savesOnlyChangedPanelsInGroupsToo() {
		DefaultSettingsDialog dialog = new DefaultSettingsDialog(frame, "Settings");
		CountingPanel alone = new CountingPanel("Alone", dialog);
		CountingPanel inGroup = new CountingPanel("In group", dialog);
		CountingPanel untouched = new CountingPanel("Untouched", dialog);
		SettingsDialogPanelGroup group = new SettingsDialogPanelGroup("Group");
		group.addPanel(inGroup);
		group.addPanel(untouched);
		dialog.add(alone);
		dialog.add(group);
		dialog.setGui();

		assertFalse(dialog.applyButton.isEnabled());
		inGroup.actionPerformed(null);
		assertTrue(dialog.applyButton.isEnabled());
		// After apply, the button is disabled again until another change.
		press(dialog.applyButton);
		assertFalse(dialog.applyButton.isEnabled());
		assertEquals(0, alone.saves);
		assertEquals(0, untouched.saves);
		assertTrue(inGroup.saves >= 1);
	}

	@Test
	void cancelCancelsEveryPanelOnlyWhenSomethingChanged() {
		DefaultSettingsDialog dialog = new DefaultSettingsDialog(frame, "Settings");
		CountingPanel a = new CountingPanel("A", dialog);
		CountingPanel b = new CountingPanel("B", dialog);
		SettingsDialogPanelGroup group = new SettingsDialogPanelGroup("Group");
		group.addPanel(b);
		dialog.add(a);
		dialog.add(group);
		dialog.setGui();

		// Nothing has changed yet, so cancel must reach no panel.
		press(dialog.cancelButton);
		assertEquals(0, a.cancels + b.cancels);

		a.actionPerformed(null);
		press(dialog.cancelButton);
		assertEquals(1, a.cancels);
		// b was not changed but sits in a group; once a change exists, cancel reaches it too.
		assertTrue(b.cancels >= 1);
	}

	/* Presses the dialog's button for the panel and waits for the sub-dialog it opens. */
	private static DefaultSettingsDialog open(DefaultSettingsDialog dialog, String name) throws Exception {
		// The button has the panel's name as its label.
		final Button button = find(dialog, name);
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				press(button);
			}
		});
		// Up to 100 polls of 50 ms; any showing DefaultSettingsDialog other than the parent counts
		// as the sub-dialog.
		for (int i = 0; i < 100; i++) {
			Window[] ws = Window.getWindows();
			for (int j = 0; j < ws.length; j++) {
				if (ws[j] != dialog && ws[j].isShowing() && ws[j] instanceof DefaultSettingsDialog) return (DefaultSettingsDialog)ws[j];
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no sub-dialog " + name);
	}

	/**
	 * Depth-first search by label, returning the first match or null.
	 */
	private static Button find(Container c, String label) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponent(i);
			if (k instanceof Button && ((Button)k).getLabel().equals(label)) return (Button)k;
			Button b = k instanceof Container ? find((Container)k, label) : null;
			if (b != null) return b;
		}
		return null;
	}

	@Test
	void subDialogSavesAndCancelsOnlyItsOwnPanel() throws Exception {
		DefaultSettingsDialog dialog = new DefaultSettingsDialog(frame, "Settings");
		CountingPanel a = new CountingPanel("A", dialog);
		CountingPanel b = new CountingPanel("B", dialog);
		dialog.add(a);
		dialog.add(b);
		dialog.setGui();
		// Changing a first makes its cancel count show later that closing the sub-dialog did not
		// touch it.
		a.actionPerformed(null);

		final DefaultSettingsDialog sub = open(dialog, "B");
		b.actionPerformed(null);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				press(sub.okButton);
			}
		});
		assertEquals(1, b.saves);

		final DefaultSettingsDialog closed = open(dialog, "B");
		b.actionPerformed(null);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				// WINDOW_CLOSING acts like the window's close box and is expected to cancel only
				// b.
				closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
			}
		});
		assertFalse(closed.isShowing());
		assertEquals(1, b.cancels);
		assertEquals(0, a.cancels, "closing the sub-dialog leaves the other panels' changes");
	}
}
