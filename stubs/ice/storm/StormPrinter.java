// Stand-in for the engine's printer: pages what a pilot's component shows.
package ice.storm;

import ice.storm.print.AbstractPageDecoration;
import ice.storm.print.StormPageFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.PrintGraphics;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class StormPrinter {
	private Component content;
	private Dimension size;
	private StormPageFormat format;
	private int pages = 1;
	private int index;

	/** A scroll pane pages the whole of its view; a panel holding one component, that component. */
	StormPrinter(Component c) {
		while (c instanceof JScrollPane || (c instanceof JPanel && ((Container)c).getComponentCount() == 1)) {
			c = c instanceof JScrollPane ? ((JScrollPane)c).getViewport().getView() : ((Container)c).getComponent(0);
		}
		content = c;
		measure();
	}

	/** The size shown; in a scroll pane the height its content needs, laid out yet or not. */
	private void measure() {
		if (!EventQueue.isDispatchThread()) {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						measure();
					}
				});
			} catch (InterruptedException e) {
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			}
			return;
		}
		Dimension p = content.getPreferredSize();
		size = content.getSize();
		if (size.width == 0) {
			size = p;
			content.setSize(p);
		} else if (content.getParent() instanceof JViewport) {
			size.height = p.height;
		}
	}

	public Dimension getDimension() {
		return size;
	}

	public StormPageFormat getStormPageFormat() {
		return format;
	}

	/**
	 * Pages the content again: each page holds the imageable height divided by the scale. With
	 * scale to fit, the scale is first set so that the content fits the imageable width.
	 */
	public void setStormPageFormat(StormPageFormat format) {
		this.format = format;
		if (format.isImageableAreaChanged()) {
			measure();
			format.setImageableAreaChangedFlag(false);
		}
		if (format.isScaleToFitEnabled()) {
			format.setScale(Math.min(1, format.getImageableWidth() / size.width));
		}
		pages = Math.max(1, (int)Math.ceil(size.height * format.getScale() / format.getImageableHeight()));
		setPageIndex(index);
	}

	public int getPageCount() {
		return pages;
	}

	public int getPageIndex() {
		return index;
	}

	public void setPageIndex(int index) {
		this.index = Math.max(0, Math.min(index, pages - 1));
	}

	/** Draws page index (from 0) inside the margins at the scale, the decorations in the margins. */
	public void printPage(Graphics g, int index) {
		int x = (int)format.getMargin(2);
		int y = (int)format.getMargin(1);
		int w = (int)format.getImageableWidth();
		int h = (int)format.getImageableHeight();
		double scale = format.getScale();
		// A printer's graphics cannot scale, so the page is drawn into an image of finer grain.
		int fine = g instanceof PrintGraphics ? 3 : 1;
		BufferedImage image = new BufferedImage(w * fine, h * fine, BufferedImage.TYPE_INT_RGB);
		Graphics2D ig = image.createGraphics();
		ig.setColor(Color.white);
		ig.fillRect(0, 0, w * fine, h * fine);
		ig.scale(scale * fine, scale * fine);
		ig.translate(0, -index * format.getImageableHeight() / scale);
		content.printAll(ig);
		ig.dispose();
		g.drawImage(image, x, y, w, h, null);

		g.setColor(Color.black);
		g.setFont(format.getHeaderFooterFont());
		FontMetrics fm = g.getFontMetrics();
		Vector decorations = format.getDecoration();
		for (int i = 0; i < decorations.size(); i++) {
			AbstractPageDecoration d = (AbstractPageDecoration)decorations.elementAt(i);
			String text = d.getText(index + 1, pages);
			int top = d.getVerticalAlignment() == AbstractPageDecoration.TOP ? 0 : y + h;
			int band = d.getVerticalAlignment() == AbstractPageDecoration.TOP ? y : (int)format.getMargin(3);
			g.drawString(text, x + (w - fm.stringWidth(text)) * d.getHorizontalAlignment() / 2,
				top + (band + fm.getAscent() - fm.getDescent()) / 2);
		}
	}

	public void dispose() {
		content = null;
	}
}
