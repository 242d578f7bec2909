// Stand-in for the engine's lightweight pilot, drawn by the engine through paint(g).
package ice.storm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public abstract class LPilot extends Pilot {
	private JComponent view;

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void paint(Graphics g);

	public Container getViewportContainer() {
		return viewport.container;
	}

	public Component createComponent() {
		view = new JComponent() {
			public Dimension getPreferredSize() {
				return new Dimension(LPilot.this.getWidth(), LPilot.this.getHeight());
			}

			protected void paintComponent(Graphics g) {
				LPilot.this.paint(g);
			}
		};
		return new JScrollPane(view);
	}

	public void refresh() {
		if (view != null) {
			view.revalidate();
			view.repaint();
		}
	}
}
