// Stand-in for the MathML renderer's layout box: one element of an equation, laid out plainly.
package webeq.app;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import webeq.fonts.FontBroker;

public class Box {
	private static Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

	String name;
	String text;
	Vector children = new Vector();
	int size;
	/** The origin from the parent's origin; y is down from the parent's baseline. */
	int x;
	int y;
	int width;
	int ascent;
	int descent;
	/** The height of a fraction's rule over the baseline. */
	private int axis;

	/** An element of that name; text is the content of a token element, else null. */
	public Box(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public void add(Box b) {
		children.addElement(b);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return ascent + descent;
	}

	public void layout() {
		layout(size);
	}

	/** Tokens as text, fractions stacked over a rule, scripts raised or lowered, the rest in a row. */
	void layout(int pt) {
		size = pt;
		if (text != null) {
			FontMetrics fm = measure.getFontMetrics(FontBroker.getFont(pt));
			width = fm.stringWidth(text) + (name.equals("mo") ? pt / 3 : 0);
			ascent = fm.getAscent();
			descent = fm.getDescent();
			return;
		}
		int next = 0;
		for (int i = 0; i < children.size(); i++) {
			Box c = (Box)children.elementAt(i);
			boolean script = i == 1 && (name.equals("msup") || name.equals("msub"));
			c.layout(script ? Math.max(pt * 7 / 10, 6) : pt);
			c.x = next;
			c.y = 0;
			next += c.width;
		}
		axis = 0;
		if (children.size() == 2) {
			Box a = (Box)children.elementAt(0);
			Box b = (Box)children.elementAt(1);
			if (name.equals("mfrac")) {
				axis = pt / 4;
				next = Math.max(a.width, b.width) + pt / 3;
				a.x = (next - a.width) / 2;
				a.y = -axis - 2 - a.descent;
				b.x = (next - b.width) / 2;
				b.y = -axis + 3 + b.ascent;
			} else if (name.equals("msup")) {
				b.y = -a.ascent / 2;
			} else if (name.equals("msub")) {
				b.y = b.ascent / 2;
			}
		}
		width = next;
		ascent = 0;
		descent = 0;
		for (int i = 0; i < children.size(); i++) {
			Box c = (Box)children.elementAt(i);
			ascent = Math.max(ascent, c.ascent - c.y);
			descent = Math.max(descent, c.descent + c.y);
		}
	}

	void draw(Graphics g, int ox, int oy) {
		if (text != null) {
			g.setFont(FontBroker.getFont(size));
			g.drawString(text, ox + (name.equals("mo") ? size / 6 : 0), oy);
		}
		if (axis > 0) {
			g.fillRect(ox + 1, oy - axis, width - 2, 1);
		}
		for (int i = 0; i < children.size(); i++) {
			Box c = (Box)children.elementAt(i);
			c.draw(g, ox + c.x, oy + c.y);
		}
	}
}
