// Stand-in for the engine's page format: paper, orientation, margins, scale and decorations, in points.
package ice.storm.print;

import ice.util.unit.Unit;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.print.PageFormat;
import java.util.Vector;

public class StormPageFormat implements Cloneable {
	public static final String[] PAPER_DISPLAY_NAMES = { "Letter", "Legal", "Executive", "A3", "A4", "A5" };
	/** The paper sizes in PAPER_DISPLAY_NAMES's order, width and height in portrait. */
	private static final int[][] sizes = { { 612, 792 }, { 612, 1008 }, { 522, 756 }, { 842, 1191 },
		{ 595, 842 }, { 420, 595 } };

	/** The page as oriented: the width and height swap when the orientation does. */
	private double width = 612;
	private double height = 792;
	private int orientation = PageFormat.PORTRAIT;
	/** By side: 1 top, 2 left, 3 bottom, 4 right. */
	private double[] margins = { 0, 36, 36, 36, 36 };
	private double scale = 1;
	private boolean scaleToFit = true;
	private Vector decorations = new Vector();
	private Font font = new Font("SansSerif", Font.PLAIN, 10);
	private int framePrintFormat = 3;
	private int unit;
	private boolean background;
	private boolean smartPaging;
	private boolean printSelected;
	private boolean imageableAreaChanged;
	private int selectedViewport;

	public StormPageFormat() {
		decorations.addElement(new StringPageDecoration("Title", "", AbstractPageDecoration.TOP, AbstractPageDecoration.LEFT));
		decorations.addElement(new PageNumberPageDecoration("Page # of #", AbstractPageDecoration.TOP, AbstractPageDecoration.RIGHT));
		decorations.addElement(new StringPageDecoration("URL", "", AbstractPageDecoration.BOTTOM, AbstractPageDecoration.LEFT));
		decorations.addElement(new StringPageDecoration("Date/Time", "", AbstractPageDecoration.BOTTOM, AbstractPageDecoration.RIGHT));
	}

	public Object clone() {
		try {
			StormPageFormat f = (StormPageFormat)super.clone();
			f.margins = margins.clone();
			f.decorations = (Vector)decorations.clone();
			return f;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/** The index of the paper of that size in either orientation; the first when none is. */
	public static int findPageSize(Dimension d) {
		for (int i = 0; i < sizes.length; i++) {
			if ((d.width == sizes[i][0] && d.height == sizes[i][1]) || (d.width == sizes[i][1] && d.height == sizes[i][0])) {
				return i;
			}
		}
		return 0;
	}

	/** Sets the paper in PAPER_DISPLAY_NAMES's order, in portrait terms. */
	public void setPageSize(int index) {
		width = sizes[index][0];
		height = sizes[index][1];
	}

	/** Sets the page as oriented now. */
	public void setPageSize(Unit width, Unit height) {
		this.width = width.getPoints();
		this.height = height.getPoints();
	}

	public double getPageWidth() {
		return width;
	}

	public double getPageHeight() {
		return height;
	}

	public double getImageableWidth() {
		return width - margins[2] - margins[4];
	}

	public double getImageableHeight() {
		return height - margins[1] - margins[3];
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		if ((orientation == PageFormat.PORTRAIT) != (this.orientation == PageFormat.PORTRAIT)) {
			double w = width;
			width = height;
			height = w;
		}
		this.orientation = orientation;
	}

	/** Landscape for a page wider than high, else portrait. */
	public void setOrientation(Dimension page) {
		setOrientation(page.width > page.height ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
	}

	public double getMargin(int side) {
		return margins[side];
	}

	public void setMargin(Unit margin, int side) {
		margins[side] = margin.getPoints();
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public boolean isScaleToFitEnabled() {
		return scaleToFit;
	}

	public void setScaleToFitEnabled(boolean on) {
		scaleToFit = on;
	}

	public Vector getDecoration() {
		return decorations;
	}

	public void addDecoration(AbstractPageDecoration decoration) {
		decorations.addElement(decoration);
	}

	public Font getHeaderFooterFont() {
		return font;
	}

	public void setHeaderFooterFont(Font font) {
		this.font = font;
	}

	/** 3 prints a frameset as laid out, 1 each frame alone. */
	public int getFramePrintFormat() {
		return framePrintFormat;
	}

	public void setFramePrintFormat(int format) {
		framePrintFormat = format;
	}

	/** 0 points, 1 millimetres, 2 inches. */
	public int getPageSetupDialogUnit() {
		return unit;
	}

	public void setPageSetupDialogUnit(int unit) {
		this.unit = unit;
	}

	public boolean isBackgroundVisible() {
		return background;
	}

	public void setBackgroundVisible(boolean on) {
		background = on;
	}

	public boolean isHtmlSmartPagingEnabled() {
		return smartPaging;
	}

	public void setHtmlSmartPaging(boolean on) {
		smartPaging = on;
	}

	public boolean isPrintSelected() {
		return printSelected;
	}

	public void setPrintSelected(boolean on) {
		printSelected = on;
	}

	/** Set when the content may have changed size, so that a printer measures it again. */
	public boolean isImageableAreaChanged() {
		return imageableAreaChanged;
	}

	public void setImageableAreaChangedFlag(boolean on) {
		imageableAreaChanged = on;
	}

	public void setSelectedViewportIndex(int index) {
		selectedViewport = index;
	}
}
