// Stand-in for the MathML renderer's painted equation: the boxes drawn into an image.
package webeq.app;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class PEquation extends Equation {
	private Color background = Color.white;
	private BufferedImage image;

	public PEquation(Handler handler) {
		super(handler);
	}

	public void initBG() {
		background = handler.background != null ? handler.background : handler.parent.getBackground();
	}

	/** Draws the laid-out boxes into a new image of the equation's size. */
	public void directRedraw() {
		image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(background);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.black);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		root.draw(g, 1, root.ascent);
		g.dispose();
	}

	public Image getImage() {
		return image;
	}

	public void paint(Graphics g) {
		g.drawImage(image, 0, 0, null);
	}
}
