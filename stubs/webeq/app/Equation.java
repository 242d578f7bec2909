// Stand-in for the MathML renderer's equation: the tree of boxes and the size it is shown at.
package webeq.app;

public class Equation {
	public Box root = new Box("mrow", null);
	public boolean use_controls = true;
	protected Handler handler;
	protected int width;
	protected int height;

	public Equation(Handler handler) {
		this.handler = handler;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setPointSize(int size) {
		root.size = size;
	}
}
