// Stand-in for the HTML renderer's anchor element.
package ice.pilots.html4;

public class DAnchorElement extends DHrefElement {
	private boolean visited;

	DAnchorElement(DDocument doc, String name) {
		super(doc, name);
	}

	public boolean getVisited() {
		return visited;
	}

	public void setVisited(boolean visited) {
		this.visited = visited;
	}
}
