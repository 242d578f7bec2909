package ice.ri.common.dialog.awt;

import java.awt.AWTEvent;
import java.awt.TextField;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

public class DecimalTextField extends TextField {	
	private int maxLength;
	
	public DecimalTextField(double defaultValue, int maxLength, int visible) {
		super(defaultValue+"", visible);
		this.maxLength = maxLength;
		
		// Needed so that processKeyEvent below is called.
		enableEvents(AWTEvent.KEY_EVENT_MASK);
		
		// keep the focus until the text is valid
		addFocusListener(new FocusAdapter() {
			// Focus is pulled back until the text passes isValidText, which may rewrite it first.
			public void focusLost(FocusEvent e) {
				if(isValidText()) {
					return;
				}
				requestFocus();
			}
		});
				
	}
	
	private boolean isValidText() {
		boolean isValid = true;
		String tempText = getText();
		// Non-empty text is parsed; text of maxLength or more is first cut to maxLength chars, so
		// with maxLength 5, "123456" becomes "12345". Empty text becomes "0".
		if(tempText.length() != 0 && tempText.length() < maxLength) {
			try {
				Double.valueOf(tempText);
			} catch(NumberFormatException ex) {
				isValid = false; 		
			}
		} else {
			if(tempText.length() > 0) {
				setText(tempText.substring(0,maxLength));
				// The cut text must parse as well.
				try {
					Double.valueOf(getText());
				} catch(NumberFormatException ex) {
					isValid = false;
				}
			} else {
				setText("0");
			}
		}
		return isValid;
	}
	
	public double getValue() {	
		return Double.valueOf(getText()).doubleValue();
	}
	
	public void setValue(int intDecimal) {
		setText(intDecimal+"");
	}
	
	/**
	 * Typed keys other than digits, '.', backspace, delete and enter are beeped and consumed.
	 * Presses and releases, such as the arrow keys, pass; registered KeyListeners get every event.
	 */
	protected void processKeyEvent(KeyEvent e) { 
		char c = e.getKeyChar(); 
			
		if (e.getID() == KeyEvent.KEY_TYPED && (!(Character.isDigit(c)
				|| (c == KeyEvent.VK_BACK_SPACE)
				|| (c == KeyEvent.VK_DELETE)
				|| (c == KeyEvent.VK_ENTER)
				|| (c == '.')
			))) { 
			getToolkit().beep(); 
			e.consume(); 
		} 
		super.processKeyEvent(e);
	}
}
