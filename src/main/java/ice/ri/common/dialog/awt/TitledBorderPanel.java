package ice.ri.common.dialog.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.Toolkit;

/**
 * A panel with an etched border and an optional title strip at the top.
 */

public class TitledBorderPanel extends Panel {
	// Border types
	public static int ETCHED_TYPE_LOWERED = 0;
	/**
	 * paint only compares against ETCHED_TYPE_LOWERED, so any other value draws as raised.
	 */
	public static int ETCHED_TYPE_RAISED = 1;

	protected int etchedType = ETCHED_TYPE_LOWERED;

	// Offsets for border
	private static int TOP_OFFSET = 4;
	private static int BOTTOM_OFFSET = 8;
	private static int LEFT_OFFSET = 8;
	private static int RIGHT_OFFSET = 8;

	// Colors to draw border in
	private Color darkShadow;
	private Color lightShadow;

	// Counts for text positioning (gap between left frame and text)
	public static int TITLE_LEADING = 8;

	// Title text
	protected String title;

	// Metrics (for title position)
	private FontMetrics fontMetrics;
	/**
	 * Without a title these defaults stay, so paint's inset is 1 and the top inset is TOP_OFFSET.
	 */
	private int titleHeight = 2;
	private int titleWidth = 0;
	private int titleAscent = 1;

	// Insets
	private int insetTop = TOP_OFFSET;
	private int insetBottom = BOTTOM_OFFSET;
	private int insetLeft = LEFT_OFFSET;
	private int insetRight = RIGHT_OFFSET;

	/**
	 * Constructs a new TitledBorderPanel instance.
	 *
	 * @param title the title drawn on the border
	 */
	public TitledBorderPanel(String title)
	{
		this(title, ETCHED_TYPE_LOWERED);
	}

	/**
	 * Constructs a new TitledBorderPanel instance.
	 *
	 * @param manager the layout manager for the panel
	 */
	public TitledBorderPanel(LayoutManager manager)
	{
		this(null, ETCHED_TYPE_LOWERED);
		setLayout(manager);
	}

	/**
	 * Constructs a new TitledBorderPanel instance.
	 *
	 * @param title the title drawn on the border
	 * @param manager the layout manager for the panel
	 */
	public TitledBorderPanel(String title, LayoutManager manager)
	{
		this(title, ETCHED_TYPE_LOWERED);
		setLayout(manager);
	}

	/**
	 * Constructs a new TitledBorderPanel instance.
	 *
	 * @param etchedType the type of etch for the border (lowered/raised)
	 */
	public TitledBorderPanel(int etchedType)
	{
		this(null, etchedType);
	}

	/**
	 * Constructs a new TitledBorderPanel instance.
	 *
	 * @param title the title drawn on the border
	 * @param etchedType the type of etch for the border (lowered/raised)
	 */
	public TitledBorderPanel(String title, int etchedType)
	{
		this(title, etchedType, SystemColor.control);
	}

	/**
	 * Constructs a new TitledBorderPanel instance.
	 *
	 * @param title the title drawn on the border
	 * @param etchedType the type of etch for the border (lowered/raised)
	 * @param background the initial background color of the panel
	 */
	public TitledBorderPanel(String title, int etchedType, Color background)
	{
		this.title = title;
		this.etchedType = etchedType;
		setBackground(background);
	}

	/**
	 * Reset the label text
	 */
	public void setTitle(String title)
	{
		this.title = title; 
		// A panel shown without a title is measured here, as addNotify measures a titled one.
		if (fontMetrics == null && isDisplayable() && title != null && title.length() > 0) {
			fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
			insetTop += fontMetrics.getHeight() - titleHeight;
			titleHeight = fontMetrics.getHeight();
			titleAscent = fontMetrics.getAscent();
			revalidate();
		}
		if (fontMetrics != null && title != null) {
			// Once measured, only the width is recomputed.
			titleWidth = fontMetrics.stringWidth(title);
		}
		repaint();
	}

	public void addNotify()
	{
		super.addNotify();

		// An untitled panel gets no metrics. With a 15-pixel font height, a titled panel's top
		// inset becomes 4 + 15 = 19, plus any spacing given to setInsetsTop.
		if ( title != null && title.length() > 0 )
		{
		  // Determine text metrics
		  fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
		  // Allow for the title at the top in place of the default title height
		  insetTop += fontMetrics.getHeight() - titleHeight;
		  titleHeight = fontMetrics.getHeight();
		  titleWidth = fontMetrics.stringWidth(title);
		  titleAscent = fontMetrics.getAscent();
		}
	
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#setBackground(java.awt.Color)
	 */
	public void setBackground(Color c)
	{
	  super.setBackground(c);
	  // Colors for border shadows
	  lightShadow = c.brighter();
	  darkShadow = c.darker();
	}

	/* (non-Javadoc)
	 * @see java.awt.Container#getInsets()
	 */
	public Insets getInsets()
	{
		return new Insets(insetTop, insetLeft, insetBottom, insetRight);
	}

	/**
	 * Returns the insetsBottom.
	 * @return int
	 */
	public int getInsetsBottom()
	{
		return insetBottom;
	}

	/**
	 * Sets the insetsBottom.
	 * @param insetsBottom The insetsBottom to set
	 */
	public void setInsetsBottom(int insetsBottom)
	{
		// The setters add the fixed offset, so the getters return more than was passed:
		// setInsetsLeft(4) makes getInsetsLeft() return 12.
		this.insetBottom =  insetsBottom + BOTTOM_OFFSET;
	}

	/**
	 * Returns the insetsLeft.
	 * @return int
	 */
	public int getInsetsLeft()
	{
		return insetLeft;
	}

	/**
	 * Sets the insetsLeft.
	 * @param insetsLeft The insetsLeft to set
	 */
	public void setInsetsLeft(int insetsLeft)
	{
		this.insetLeft = insetsLeft + LEFT_OFFSET  ;
	}

	/**
	 * Returns the insetsRight.
	 * @return int
	 */
	public int getInsetsRight()
	{
		return insetRight;
	}

	/**
	 * Sets the insetsRight.
	 * @param insetsRight The insetsRight to set
	 */
	public void setInsetsRight(int insetsRight)
	{
		this.insetRight = insetsRight + RIGHT_OFFSET;
	}

	/**
	 * Returns the insetsTop.
	 * @return int
	 */
	public int getInsetsTop()
	{
		return insetTop;
	}

	/**
	 * Sets the insetsTop.
	 * @param insetsTop The insetsTop to set
	 */
	public void setInsetsTop(int insetsTop)
	{
		// Also adds titleHeight, which is still the default 2 if called before addNotify.
		this.insetTop = insetsTop + TOP_OFFSET + titleHeight;
	}

	/**
	 * Paints the container. This forwards the paint to any lightweight
	 * components that are children of this container.
	 * If this method is reimplemented, super.paint(g) should be
	 * called so that lightweight components are properly rendered.
	 * If a child component is entirely clipped by the current
	 * clipping setting in g, paint() will not be forwarded to
	 * that child.
	 *
	 * @param g the specified Graphics window
	 * @see   java.awt.Component#update(Graphics)
	 */
	public void paint(Graphics g)
	{
		// Children are painted first, so the border and title are drawn over them.
		super.paint(g);

		Dimension size = getSize();
		// The frame starts halfway down the title strip so the title sits across the top line.
		int inset = titleHeight / 2;

		// Draw the etched panel
		g.setColor(etchedType == ETCHED_TYPE_LOWERED ? darkShadow : lightShadow);
		// The etch is a rectangle in one shade plus one-pixel-offset lines in the other. Lowered
		// uses dark outside; raised swaps the shades.
		g.drawRect( 0, inset, size.width - 2, size.height - 2 - inset );
		g.setColor(etchedType == ETCHED_TYPE_LOWERED ? lightShadow : darkShadow );
		g.drawLine( 1, size.height-3, 1, 1 + inset );
		g.drawLine( 1, 1 + inset, size.width-3, 1 + inset );
		g.drawLine( 0, size.height-1, size.width - 1, size.height - 1 );
		g.drawLine( size.width-1, size.height-1, size.width - 1, inset );

		// Color title area same as container, write text in darker shade
		if ( title != null && title.length() != 0 )
		{
		  g.setColor( getBackground() );
		  // Filling with the background erases the border line behind the title text.
		  g.fillRect( TITLE_LEADING - 2, 0, titleWidth + 2, titleHeight );
		  g.setColor( getForeground().darker() );
		  g.drawString(title, TITLE_LEADING, titleAscent );
		}
	}
}
