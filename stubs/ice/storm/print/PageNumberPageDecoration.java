// Stand-in for the engine's page decoration that prints "Page N of M".
package ice.storm.print;

public class PageNumberPageDecoration extends AbstractPageDecoration {
	public PageNumberPageDecoration(String name, int vertical, int horizontal) {
		super(name, vertical, horizontal);
	}

	public String getText(int page, int pages) {
		return "Page " + page + " of " + pages;
	}
}
