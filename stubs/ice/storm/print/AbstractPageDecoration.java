// Stand-in for the engine's page decoration: a text printed in a page's top or bottom margin.
package ice.storm.print;

public abstract class AbstractPageDecoration {
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	/** Horizontal alignments, in halves of the free width left of the text. */
	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;

	private String name;
	private int vertical;
	private int horizontal;

	protected AbstractPageDecoration(String name, int vertical, int horizontal) {
		this.name = name;
		this.vertical = vertical;
		this.horizontal = horizontal;
	}

	public String getName() {
		return name;
	}

	public int getVerticalAlignment() {
		return vertical;
	}

	public int getHorizontalAlignment() {
		return horizontal;
	}

	/** The text on page number page (from 1) of pages. */
	public abstract String getText(int page, int pages);
}
