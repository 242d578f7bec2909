package ice.ri.common.print;

import ice.pilots.html4.DNode;
import ice.pilots.html4.ThePilot;
import ice.ri.common.print.jdk11.PrintHelper11;
import ice.ri.common.print.jdk13.PrintHelper13;
import ice.storm.Pilot;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;
import ice.util.Defs;

import org.w3c.dom.Node;

public final class PrintUtilities {
	
	private PrintUtilities() {
	}
	
	/** 
	 * Adjusts the scale of a page format for scale-to-fit print.
	 * @param pageFormat the page format to be adjusted.
	 * @param pictureWidth the width of the picture being printed.
	 */
	public static void adjustScale(StormPageFormat pageFormat, double pictureWidth) {
		double scale;
		
		// With scale-to-fit off, the scale already on the format is left as it is.
		if (pageFormat.isScaleToFitEnabled()) {
			if (pictureWidth > pageFormat.getImageableWidth()) {
				// Shrinks the picture to the imageable width; e.g. a 1200-wide picture on a
				// 600-wide area gives scale 0.5.
				scale = ((1.0 / pictureWidth) * pageFormat.getImageableWidth());
				pageFormat.setScaleToFitEnabled(true);
				pageFormat.setScale(scale);
			}
			else {
				// A picture that already fits is printed at natural size, never enlarged.
				pageFormat.setScale(1);
			}
		}
	}
	
	/**
	 * Returns a helper for printing. The print helper depends on the jdk
	 * that is used. If a class found only in jdk 1.3 is available, the
	 * jdk 1.3 helper is used, otherwise the jdk 1.1 helper is used.
	 */
	public static PrintHelper getPrintHelper(Viewport viewport, StormPageFormat pageFormat){
		// Test if classes in JDK1.3 only, was found.
		if (Defs.getClass("java.awt.JobAttributes") != null) {
			return new PrintHelper13(viewport, pageFormat);
		}
		return new PrintHelper11(viewport, pageFormat);
	}	
	
	public static boolean isFrameset(Viewport viewport) {
		boolean isFrameset = false;
		Pilot pilot = viewport.getPilot();
		if (pilot instanceof ThePilot) {
			Node html =
				((ThePilot) pilot).getDDocument().getDocumentDElement();
			if (html != null) {
				Node sub = html.getFirstChild();
				// The scan ends at whichever of the two elements comes first among the root's
				// children.
				while (sub != null) {
					int id = ((DNode) sub).getNameId();
					// 13 is the body element, 34 the frameset element
					if (id == 13) {
						break;
					} else if (id == 34) {
						isFrameset = true;
						break;
					}
					sub = sub.getNextSibling();
				}
			}
		}
		return isFrameset;
	}
}
