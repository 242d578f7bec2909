// Stand-in for the engine's page decoration that prints a fixed text.
package ice.storm.print;

public class StringPageDecoration extends AbstractPageDecoration {
	private String text;

	public StringPageDecoration(String name, String text, int vertical, int horizontal) {
		super(name, vertical, horizontal);
		this.text = text;
	}

	public String getText(int page, int pages) {
		return text;
	}
}
