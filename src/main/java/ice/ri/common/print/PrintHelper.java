package ice.ri.common.print;

import java.awt.Frame;

/**
 * Prints a viewport with the page format it was made with.
 */
public interface PrintHelper {

	/** Asks for a printer through a dialog owned by parent, then prints. */
	public void print(Frame parent);
}
