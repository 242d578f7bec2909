package ice.ri.common.dialog.awt;

import java.awt.AWTEvent;
import java.awt.TextField;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

/**
 * A textfield that supports pre-defined input masks
 * consisting only of ALPHA/NUMERIC characters and punctuation.  
 * <p>
 * Valid mask characters:
 * <ul>
 * <li>9: digit</li>
 * <li>a: lowercase alpha</li>
 * <li>A: uppercase alpha</li>
 * <li>c: any character</li>
 * <li>all others: punctuation</li>
 * </ul>
 */

public class FormattedTextField extends TextField
{
	// Internal representations of the mask characters
	static final char ANYCHAR   = 0; //(c)
	/**
	 * The internal codes are the control characters 0 to 3, so they do not clash with printable
	 * punctuation in a mask.
	 */
	static final char DIGIT     = 1; // 0-9 (9)
	static final char LOWERCASE = 2; // a-z (a)
	static final char UPPERCASE = 3; // A-Z (A)

	private String mask;              // mask in internal representation
	private int maskLength;           // length of mask
	private int cursor;
	private int firstPos;
	private int lastPos;
	private boolean consume;          // true to keep focus until entry is complete

	/**
	 * Constructs a new FormattedTextField instance.
	 *
	 * @param mask the mask used to format text
	 * @param columns the width of the textfield
	 * @param consume true to keep focus until the entry is complete
	 */
	public FormattedTextField(String mask, int columns, boolean consume)
	{
		super(columns);
		this.consume = consume;
		maskLength = mask.length();
		
		// Convert mask special characters to internal representations
		StringBuffer buf = new StringBuffer(mask);
		for (int i=0; i<maskLength; i++) {
			// Only c, 9, a and A are converted. Every other character stays as a literal, so
			// "99-99" becomes DIGIT, DIGIT, '-', DIGIT, DIGIT.
			if (buf.charAt(i) == 'c') buf.setCharAt(i, ANYCHAR);
			else if (buf.charAt(i) == '9') buf.setCharAt(i, DIGIT);
			else if (buf.charAt(i) == 'a') buf.setCharAt(i, LOWERCASE);
			else if (buf.charAt(i) == 'A') buf.setCharAt(i, UPPERCASE);
		}

		// Check for presence of mask characters
		boolean ok = false;
		String maskStr = buf.toString();
		for (int i=0; i<maskLength; i++) {
			// A literal '_' also counts as an input slot. It accepts any character because the
			// switch in processKeyEvent has no case for it.
			if (   (maskStr.charAt(i) == ANYCHAR)
						 || (maskStr.charAt(i) == DIGIT)
						 || (maskStr.charAt(i) == LOWERCASE)
						 || (maskStr.charAt(i) == UPPERCASE)
						 || (maskStr.charAt(i) == '_'))
			{
				ok = true;
				break;
			}
		}

		// Complain if no mask characters found
		if (! ok) {
			throw new IllegalArgumentException("No mask characters found");
		} else {
			this.mask = maskStr;
		}

		// Handle key events
		enableEvents(AWTEvent.KEY_EVENT_MASK);

		// Prevent focus from leaving the textfield until the entry is complete
		this.addFocusListener(new FocusAdapter () {
			public void focusLost(FocusEvent evt)
			{
				// Focus may leave if consume is off or nothing has been typed yet (the cursor is
				// still on the first slot). Otherwise focus is reclaimed while any slot up to
				// lastPos is unfilled.
				if (! consume || cursor == firstPos) return;
				if (cursor <= lastPos) { 
					requestFocus();
				}
			}
		});
	}

	public void addNotify()
	{
		super.addNotify();

		// Convert all special characters to '_'
		StringBuffer buf = new StringBuffer(mask);
		for (int i=0; i<maskLength; i++) {
			if (   (buf.charAt(i) == ANYCHAR)
			    || (buf.charAt(i) == DIGIT)
				 || (buf.charAt(i) == LOWERCASE)
			    || (buf.charAt(i) == UPPERCASE))
			{
				buf.setCharAt(i, '_');
			}
		}
		// This runs every time the peer is created, so re-adding the field clears anything typed.
		setText(buf.toString());
		// The constructor guarantees at least one slot, so indexOf finds one.
		cursor = buf.toString().indexOf('_');
		firstPos = cursor;
		setCaretPosition(cursor);
		lastPos = buf.toString().lastIndexOf('_');
	}

	/**
	 * Retrieve the text that the user has entered.
	 *
	 * @return the text that the user has entered (punctuation stripped),
	 *         or null if the text does not match the mask length
	 */
	String getData()
	{
		// Get text in textfield
		String txt = getText();

		// Make sure string is complete
		if (   (txt == null)	
		    || (txt.length() != maskLength)
		    )
		{
			return null;
		}

		// Strip out the trimmings
		StringBuffer buf = new StringBuffer();
		// Only positions before the cursor are filled. With mask "99-99" fully typed as "12-34",
		// the cursor is 5 and the result is "1234".
		for (int i=0; i<cursor; i++) {
			if (   (mask.charAt(i) == ANYCHAR)
						 || (mask.charAt(i) == DIGIT)
						 || (mask.charAt(i) == LOWERCASE)
						 || (mask.charAt(i) == UPPERCASE)
						 || (mask.charAt(i) == '_'))
				buf.append(txt.charAt(i));
		}
		return buf.toString();
	}

	protected void processKeyEvent(KeyEvent evt)
	{
		// Backspace... erase backwards
		if (   (evt.getID() == KeyEvent.KEY_PRESSED)
			 && (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE))
		{
			if (cursor == 0) {
				evt.consume();
				return;
			}
			cursor--;
			StringBuffer buf = new StringBuffer(getText());
			// Walks back to the nearest typed character, skipping punctuation whose text still
			// equals the mask, and blanks it with '_'.
			for ( ;cursor >= 0; cursor--) {
				if (buf.charAt(cursor) != mask.charAt(cursor)) {
					buf.setCharAt(cursor, '_');
					setText(buf.toString());
					break;
				}
			}
			// If nothing was erasable, the cursor falls back to the first slot.
			if (cursor < 0) cursor = firstPos;
			setCaretPosition(cursor);
		}

		// Block editing and navigation keys, pass the rest on
		if (   (evt.getID() == KeyEvent.KEY_PRESSED)
		    || (evt.getID() == KeyEvent.KEY_RELEASED))
		{
			int code = evt.getKeyCode();
			// Caret and editing keys are swallowed so the caret cannot drift from the cursor.
			// Backspace was already handled above and is consumed here as well.
			if (   (code != KeyEvent.VK_BACK_SPACE)
			    && (code != KeyEvent.VK_DELETE)
			    && (code != KeyEvent.VK_DOWN)
			    && (code != KeyEvent.VK_END)
			    && (code != KeyEvent.VK_HOME)
			    && (code != KeyEvent.VK_LEFT)
			    && (code != KeyEvent.VK_RIGHT)
			    && (code != KeyEvent.VK_UP))
			{
				super.processKeyEvent(evt);
			}
			else evt.consume();
			return;
		}

		// If key event...
		if (evt.getID() != KeyEvent.KEY_TYPED) return;
		
		// Ignore backspace
		if ((evt.getKeyChar() == KeyEvent.VK_BACK_SPACE) || (cursor == maskLength)) {
			evt.consume();
			return;
		}

		// Check data typed by person
		switch (mask.charAt(cursor)) {
			case LOWERCASE:
				if (! Character.isLowerCase(evt.getKeyChar())) {
					evt.consume();
					return;
				}
				break;
			case UPPERCASE:
				if (! Character.isUpperCase(evt.getKeyChar())) {
					evt.consume();
					return;
				}
				break;
			case DIGIT:
				if (! Character.isDigit(evt.getKeyChar())) {
					evt.consume();
					return;
				}
				break;
		}

		// Consume mask text
		StringBuffer buf = new StringBuffer(getText());
		// Overwrites one position instead of inserting, so the text length always stays
		// maskLength.
		buf.setCharAt(cursor++, evt.getKeyChar());
		setText(buf.toString());
		setCaretPosition(cursor);

		// Advance cursor to next consumable spot
		for ( ;cursor < maskLength; cursor++) {
			if (buf.charAt(cursor) == '_') {
				setCaretPosition(cursor);
				break;
			}
		}
		// Consumed so that TextField does not insert the character a second time.
		evt.consume();
	}
}
