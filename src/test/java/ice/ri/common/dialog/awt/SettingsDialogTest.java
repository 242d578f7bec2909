package ice.ri.common.dialog.awt;

import static org.junit.jupiter.api.Assertions.*;

import ice.ri.common.dialog.SettingsDialogPanelGroup;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;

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
			setHasChanged(true);
		}
	}

	private final Frame frame = new Frame();

	@AfterEach
	void close() {
		frame.dispose();
	}

	private static void press(Button b) {
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	@Test
	void okInShownListDialogSavesTheChangedPanel() throws Exception {
		final ListSettingsDialog dialog = new ListSettingsDialog(frame, "Settings");
		CountingPanel a = new CountingPanel("A", dialog);
		CountingPanel b = new CountingPanel("B", dialog);
		dialog.add(a);
		dialog.add(b);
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

		press(dialog.cancelButton);
		assertEquals(0, a.cancels + b.cancels);

		a.actionPerformed(null);
		press(dialog.cancelButton);
		assertEquals(1, a.cancels);
		assertTrue(b.cancels >= 1);
	}
}
