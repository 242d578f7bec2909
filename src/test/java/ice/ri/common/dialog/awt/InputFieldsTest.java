/*
 * Tests the AWT input fields and containers: the whole-number, decimal and masked text fields,
 * TitledBorderPanel insets and ScrollContainer scrolling. Key events go straight to each field's
 * processKeyEvent and focus loss goes to the field's first focus listener. ScrollContainer's
 * private scrollbars and view are read by reflection. None of the tests shows the frame.
 */
package ice.ri.common.dialog.awt;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class InputFieldsTest {
	/**
	 * A new Frame per test, disposed after each one.
	 */
	private final Frame frame = new Frame();

	@AfterEach
	void close() {
		frame.dispose();
	}

	private static KeyEvent typed(TextField f, char c) {
		// A KEY_TYPED event with VK_UNDEFINED as the key code; a consumed event means the field
		// rejected the character.
		return key(f, new KeyEvent(f, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
	}

	// Straight to the field's own handler, as the peer would hand it on.
	private static KeyEvent key(TextField f, KeyEvent e) {
		// Casts to each field class in turn to call its processKeyEvent.
		if (f instanceof WholeNumberTextField) ((WholeNumberTextField)f).processKeyEvent(e);
		else if (f instanceof DecimalTextField) ((DecimalTextField)f).processKeyEvent(e);
		else ((FormattedTextField)f).processKeyEvent(e);
		return e;
	}

	private static void loseFocus(TextField f) {
		// Uses the first registered focus listener, which the field is expected to have added
		// itself.
		f.getFocusListeners()[0].focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST));
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class, so the field must be declared
		// there and not inherited.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	void fieldsInAPanelTakeOnlyTheirCharacters() {
		TitledBorderPanel panel = new TitledBorderPanel("Numbers");
		WholeNumberTextField whole = new WholeNumberTextField(12, 3, 5);
		DecimalTextField decimal = new DecimalTextField(1.5, 5, 5);
		// In mask "99-99", each 9 takes a digit and the dash stays fixed; empty positions show as
		// "_", and getData gives only the entered characters, "1234".
		FormattedTextField date = new FormattedTextField("99-99", 6, true);
		panel.add(whole);
		panel.add(decimal);
		panel.add(date);
		frame.add(panel);
		// This panel gets its title only after pack, yet must end with the same top inset as the
		// panel titled in its constructor.
		TitledBorderPanel later = new TitledBorderPanel(TitledBorderPanel.ETCHED_TYPE_RAISED);
		frame.add(later, BorderLayout.SOUTH);
		frame.pack();
		later.setTitle("Numbers");
		assertEquals(panel.getInsets().top, later.getInsets().top, "a title given once shown makes room");

		assertTrue(typed(whole, 'x').isConsumed());
		assertFalse(typed(whole, '7').isConsumed());
		assertTrue(typed(decimal, 'e').isConsumed());
		assertFalse(typed(decimal, '.').isConsumed());
		// A one-element array lets the anonymous listener change the count.
		final int[] heard = new int[1];
		whole.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				heard[0]++;
			}
		});
		// Navigation keys pass through unconsumed; only the listener on whole counts, so VK_LEFT
		// gives one and VK_HOME on decimal none.
		assertFalse(key(whole, new KeyEvent(whole, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED)).isConsumed());
		assertFalse(key(decimal, new KeyEvent(decimal, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED)).isConsumed());
		assertEquals(1, heard[0], "key listeners hear the field's keys");
		assertEquals("__-__", date.getText());
		typed(date, 'a');
		typed(date, '1');
		typed(date, '2');
		typed(date, '3');
		assertEquals("12-3_", date.getText());
		typed(date, '4');
		assertEquals("1234", date.getData());
	}

	@Test
	void numberFieldsTruncateAndDefaultOnFocusLoss() {
		// The first argument is the value used for an empty field and the second the length limit:
		// "12345" is cut to "123", and "" becomes 0.
		WholeNumberTextField whole = new WholeNumberTextField(0, 3, 5);
		whole.setText("12345");
		loseFocus(whole);
		assertEquals("123", whole.getText());
		assertEquals(123, whole.getValue());
		whole.setText("");
		loseFocus(whole);
		assertEquals(0, whole.getValue());

		final int[] kept = new int[1];
		// requestFocus is overridden to count calls; only the last text, cut to five dots and no
		// number, must ask for the focus back.
		DecimalTextField decimal = new DecimalTextField(0, 5, 5) {
			public void requestFocus() {
				kept[0]++;
			}
		};
		decimal.setText("123456");
		loseFocus(decimal);
		assertEquals("12345", decimal.getText());
		decimal.setText("1.25");
		loseFocus(decimal);
		assertEquals(1.25, decimal.getValue(), 0);
		decimal.setText("......");
		loseFocus(decimal);
		assertEquals(1, kept[0], "a cut text that is no number keeps the focus");
	}

	@Test
	void maskBackspaceSkipsPunctuation() {
		// In "A9-a", 'x' is rejected and 'X' accepted at the first position, and the digit 5 fills
		// the second.
		FormattedTextField date = new FormattedTextField("A9-a", 6, true);
		frame.add(date);
		frame.pack();
		typed(date, 'x');
		assertEquals("__-_", date.getText());
		typed(date, 'X');
		typed(date, '5');
		assertEquals("X5-_", date.getText());
		// Backspace, key code 8, must clear the 5 rather than the dash after it.
		key(date, new KeyEvent(date, KeyEvent.KEY_PRESSED, 0, 0, 8, '\b'));
		assertEquals("X_-_", date.getText());
		assertThrows(IllegalArgumentException.class, new org.junit.jupiter.api.function.Executable() {
			public void execute() {
				// A mask with no input positions is rejected with IllegalArgumentException.
				new FormattedTextField("--", 2, false);
			}
		});
	}

	@Test
	void scrollContainerFollowsArrowKeysAndWheel() throws Exception {
		Canvas content = new Canvas();
		// Content 800 by 1000 in a 300 by 300 container, so both scrollbars have room to move.
		content.setSize(800, 1000);
		ScrollContainer sc = new ScrollContainer();
		sc.init(content);
		sc.setPreferredSize(new Dimension(300, 300));
		frame.add(sc);
		frame.pack();
		frame.validate();
		sc.doLayout();

		Scrollbar vertical = (Scrollbar)field(sc, "vertical");
		Scrollbar horizontal = (Scrollbar)field(sc, "horizontal");
		TheImpl view = (TheImpl)field(sc, "view");
		// The vertical maximum equals the content height, and the visible amount equals the view's
		// height.
		assertEquals(1000, vertical.getMaximum());
		assertEquals(view.getSize().height, vertical.getVisibleAmount());

		// One arrow step is 20 px; the view's sy offset goes negative by the same amount, moving
		// the content up.
		sc.keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
		assertEquals(20, vertical.getValue());
		assertEquals(-20, view.sy);
		// The horizontal scrollbar is already at 0, so LEFT leaves it there instead of going
		// negative.
		sc.keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
		assertEquals(0, horizontal.getValue());

		MouseWheelListener wheel = view.getMouseWheelListeners()[0];
		// A rotation of 2 takes the vertical value from 20 to 60, 20 px per notch even though the
		// scroll amount is 3.
		wheel.mouseWheelMoved(new MouseWheelEvent(view, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0,
				false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 2));
		assertEquals(60, vertical.getValue());
		assertEquals(-60, view.sy);
		// With shift held the wheel scrolls sideways: one notch gives 20 on the horizontal
		// scrollbar and -20 in sx.
		wheel.mouseWheelMoved(new MouseWheelEvent(view, MouseWheelEvent.MOUSE_WHEEL, 0,
				InputEvent.SHIFT_DOWN_MASK, 5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
		assertEquals(20, horizontal.getValue());
		assertEquals(-20, view.sx);
	}
}
