package ice.ri.common.dialog.awt;

import java.awt.AWTEvent;
import java.awt.TextField;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

/**
 * A textfield that prevents any input but digits from being entered.
 * WARNING: Negative numbers are unavailable - text must start with a digit
 */

public class WholeNumberTextField extends TextField
{
	private int maxLength;

	/**
	 * Constructs a new WholeNumberTextField instance.
	 *
	 * @param value the initial value displayed in the textfield
	 * @param maxLength the text length at which the text gets truncated
	 * @param columns the width of the textfield
	 */
	public WholeNumberTextField(int value, int maxLength, int columns)
	{
		super(value + "", columns);
		this.maxLength = maxLength;
		enableEvents(AWTEvent.KEY_EVENT_MASK);
		this.addFocusListener(new FocusAdapter () {
			public void focusLost(FocusEvent evt)
			{
				// Focus is held until checkText accepts the text.
				if (checkText()) return;
				requestFocus();
			}
		});
	}

	private boolean checkText()
	{
		String numStr = getText();
		boolean ok = true;
		// Empty text becomes "0". Text of maxLength or more is cut to maxLength and accepted
		// without parsing, so with maxLength 3, "12345" becomes "123".
		if (   (numStr.length() == 0)
		    || (numStr.length() >= maxLength))
		{
			if (numStr.length() > 0) {
				setText(numStr.substring(0, maxLength));
			} else {
				setText("0");
			}
		} else {
			try {
				Integer.parseInt(numStr);
			} catch (NumberFormatException ex) {
				ok = false;
			}
		}
		return ok;
	}

	public int getValue()
	{
		// Throws NumberFormatException if the text is not a valid int.
		return Integer.parseInt(getText());
	}

	public void setValue(int value)
	{
		setText(value + "");
	}

	protected void processKeyEvent(KeyEvent evt)
	{
		char keyChar = evt.getKeyChar();
		// A typed character beeps and is consumed unless it is a digit, backspace, enter or delete.
		// Presses and releases, such as the arrow keys and Tab, are left unconsumed.
		if (   (evt.getID() == KeyEvent.KEY_TYPED)
		    && (Character.isDigit(keyChar) == false)
		    && (keyChar != KeyEvent.VK_BACK_SPACE)
		    && (keyChar != KeyEvent.VK_ENTER)
		    && (keyChar != KeyEvent.VK_DELETE))
		{
			this.getToolkit().beep();
			evt.consume();
		}
		super.processKeyEvent(evt);
	}
}
