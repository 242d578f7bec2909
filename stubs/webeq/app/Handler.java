// Stand-in for the MathML renderer's host link: the component an equation is shown in.
package webeq.app;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

public class Handler {
	Component parent;
	Color background;

	/** The component that shows the equations, and their background (null: the component's). */
	public void setParameters(Component parent, Color background) {
		this.parent = parent;
		this.background = background;
	}

	public Dimension size() {
		return parent.getSize();
	}
}
