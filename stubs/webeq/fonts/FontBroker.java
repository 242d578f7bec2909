// Stand-in for the MathML renderer's font source: the family equations are drawn in.
package webeq.fonts;

import java.awt.Font;

public class FontBroker {
	private static String family = Font.SANS_SERIF;

	/** Draws in the serif family when asked, else in the sans serif one. */
	public static void initialize(boolean serif) {
		family = serif ? Font.SERIF : Font.SANS_SERIF;
	}

	public static Font getFont(int size) {
		return new Font(family, Font.PLAIN, size);
	}
}
