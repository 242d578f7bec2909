package ice.ri.common.print.awt;

import ice.debug.Debug;
import ice.pilots.html4.ThePilot;
import ice.ri.common.dialog.awt.WholeNumberTextField;
import ice.ri.common.print.PrintHelper;
import ice.ri.common.print.PrintUtilities;
import ice.storm.Pilot;
import ice.storm.StormPrinter;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * Modal preview of a viewport's printout. It works on a clone of the caller's page format, which
 * is handed back by showDialog.
 */
public class PrintPreviewDialog extends Dialog
	implements
		WindowListener,
		ActionListener,
		ItemListener,
		Runnable,
		PropertyChangeListener {
	private PrintComponent pageComponent;
	private Button firstPageButton;
	private Button lastPageButton;
	private Button nextButton;
	private Button prevButton;
	private Button portraitButton;
	private Button landscapeButton;
	private WholeNumberTextField pageNumberField;
	private Label pageCountLabel;
	private Button printButton;
	private Button pageSetupButton;
	private Choice zoomChoice;
	private Choice frameChoice;
	private Button closeButton;
	// Printing attributes
	private StormPrinter printer;
	private StormPageFormat pageFormat;
	private Frame owner;
	private Vector viewports;
	private Viewport currentViewport;
	private Viewport viewport;
	private boolean hasFrames;
	// Original zoom factor set by user
	private int originalZoom;
	private double printerWidth = 0.0d;
	private double scale = 1d;
	/** The selectable zoom-factors for preview. */
	private double[] zoomLevels =
		{ 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0, 1.25, 1.5, 1.75, 2, 3 };
	private int pageIndex = 0; // Current page
	private int margin = 25; // Margin
	private ScrollPane scrollPane = null;
	DoubleBufferPanel doubleBufferPanel = null;

	public PrintPreviewDialog(
		Frame owner,
		Viewport viewport,
		StormPageFormat pageFormat) {
		super(owner, "Print preview ", true);
		// Cloned so that edits made while previewing stay on the copy.
		this.pageFormat = (StormPageFormat) pageFormat.clone();
		this.owner = owner;
		this.viewport = viewport;
		hasFrames = PrintUtilities.isFrameset(this.viewport);
		// Kept so dispose can put the viewport's zoom back.
		originalZoom = this.viewport.getZoom();
		viewports = new Vector(4, 2);
		// Get all child viewports
		this.viewport.getViewAndAllChildren(viewports);
		// selectedFrameIndex reads hasFrames and viewports, so both must be set before this call.
		currentViewport = (Viewport) viewports.elementAt(this.selectedFrameIndex());
		PageSetupDialog.refreshPageDecoration(currentViewport, this.pageFormat);
		setTitle("Print preview - " + viewportTitle(this.viewport));
		// Add "me" as a window listener
		this.addWindowListener(this);
		try {
			printer = currentViewport.getPilot().createPrinter();
		} catch (NullPointerException npe) {
			Debug.trace("Pilot does not support property " + npe);
			return;
		} finally {
			// A pilot may give no printer; then showDialog returns the format unchanged.
			if (printer != null) {
				printerWidth = printer.getDimension().width;
				// The scale is derived from the content width, so a fit-to-width format starts with
				// a scale that fits.
				PrintUtilities.adjustScale(this.pageFormat, printerWidth);
				printer.setStormPageFormat(this.pageFormat);
				this.viewport.addPropertyChangeListener(this);
			}
		}
	}

	/** Create a new GUI for the print preview dialog. */
	private void initComponents() {
		// This runs on every setVisible(true), so all controls are rebuilt each time the dialog is
		// shown.
		addWindowListener(this);
		closeButton = new Button("Close");
		closeButton.addActionListener(this);
		firstPageButton = new Button("|<");
		firstPageButton.addActionListener(this);
		lastPageButton = new Button(">|");
		lastPageButton.addActionListener(this);
		nextButton = new Button(">");
		nextButton.addActionListener(this);
		prevButton = new Button("<");
		prevButton.addActionListener(this);
		printButton = new Button("Print");
		printButton.addActionListener(this);
		pageSetupButton = new Button("Page Setup");
		pageSetupButton.addActionListener(this);
		portraitButton = new Button("Portrait");
		portraitButton.addActionListener(this);
		landscapeButton = new Button("Landscape");
		landscapeButton.addActionListener(this);
		zoomChoice = new Choice();
		zoomChoice.add("30%");
		zoomChoice.add("40%");
		zoomChoice.add("50%");
		zoomChoice.add("60%");
		zoomChoice.add("70%");
		zoomChoice.add("80%");
		zoomChoice.add("90%");
		zoomChoice.add("100%");
		zoomChoice.add("125%");
		zoomChoice.add("150%");
		zoomChoice.add("175%");
		zoomChoice.add("200%");
		zoomChoice.add("300%");
		// Add last in list to allow altered scale dynamic
		zoomChoice.add("Fit to Width");
		// Index 7 is 100% in zoomLevels. selectZoomChoice below may replace it with the format's
		// own scale.
		zoomChoice.select(7);
		// Choice.select does not fire item events, so selectZoomChoice does not reach
		// itemStateChanged.
		zoomChoice.addItemListener(this);
		selectZoomChoice();
		frameChoice = new Choice();
		updateFrameChoice();
		frameChoice.addItemListener(this);
		pageNumberField = new WholeNumberTextField(pageIndex + 1, 5, 3);
		pageNumberField.addActionListener(this);
		pageCountLabel = new Label(" of " + printer.getPageCount());
		// Position buttons in a panel.
		Container buttonPanel = new Panel();
		if (hasFrames) {
			buttonPanel.add(frameChoice);
		}
		buttonPanel.add(printButton);
		buttonPanel.add(pageSetupButton);
		buttonPanel.add(firstPageButton);
		buttonPanel.add(prevButton);
		buttonPanel.add(pageNumberField);
		buttonPanel.add(pageCountLabel);
		buttonPanel.add(nextButton);
		buttonPanel.add(lastPageButton);
		buttonPanel.add(zoomChoice);
		buttonPanel.add(portraitButton);
		buttonPanel.add(landscapeButton);
		buttonPanel.add(closeButton);
		// Create a component to display the print preview page
		pageComponent = new PrintComponent(printer);
		// Create a scroll pane to handle the view
		doubleBufferPanel = new DoubleBufferPanel();
		doubleBufferPanel.add(pageComponent);
		scrollPane = new ScrollPane();
		scrollPane.setBackground(Color.lightGray);
		scrollPane.add(doubleBufferPanel);
		setLayout(new BorderLayout());
		add(buttonPanel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		setSize(owner.getSize().width, owner.getSize().height);
		setLocation(owner.getLocation().x + 20, owner.getLocation().y + 20);
	}

	/**
	 * Refreshes the frame choice UI based on the frame print format selected and
	 * number of frames in the document.
	 */
	private void updateFrameChoice() {
		// Choice indexes stay aligned with viewports only if the list is rebuilt from empty.
		if (frameChoice.getItemCount() > 0) {
			frameChoice.removeAll();
		}
		// Frame print format 3 prints all frames, 1 prints the selected frame
		if (!hasFrames || pageFormat.getFramePrintFormat() == 3) {
			frameChoice.addItem("Main frame");
			frameChoice.setEnabled(false);
		} else if (
			hasFrames
				&& pageFormat.getFramePrintFormat() == 1) {
			if (!frameChoice.isEnabled()) {
				frameChoice.setEnabled(true);
			}
			final int length = viewports.size();
			// Starts at 1 to skip the main viewport at index 0. Choice item i-1 maps to viewports
			// element i, and itemStateChanged adds the offset back.
			for (int i = 1; i < length; i++){
				Viewport v = (Viewport)viewports.elementAt(i);
				frameChoice.addItem("Frame "+v.getId());
			}
		}
	}

	/** If Viewport contains html, return page title or frame id. */
	private String viewportTitle(Viewport vp) {
		Pilot pilot = vp.getPilot();
		if (pilot instanceof ThePilot) {
			return vp.getName();
		} else if (pilot instanceof ice.pilots.text.ThePilot) {
			return "Text Pilot";
		} else if (pilot instanceof ice.pilots.image.ThePilot) {
			return "Image Pilot";
		}
		return "";
	}

	private void showViewport(int vpIndex) {
		Viewport vp = (Viewport) viewports.elementAt(vpIndex);
		// Check if new
		if (currentViewport == vp) {
			return;
		}
		// New, reset pageIndex, change component and printer.
		pageIndex = 0;
		currentViewport = vp;
		// The old printer is released before its replacement is made.
		printer.dispose();
		printer = currentViewport.getPilot().createPrinter();
		printerWidth = printer.getDimension().width;
		// The scale is recomputed because fit-to-width depends on the new printer's width.
		pageFormat.setScale(scaleForZoomIndex(zoomChoice.getSelectedIndex()));
		pageFormat.setSelectedViewportIndex(vpIndex);
		printer.setStormPageFormat(pageFormat);
		pageComponent.setPrinter(printer);
		pageComponent.setSize(
			(int) pageFormat.getPageWidth() + margin,
			(int) pageFormat.getPageHeight() + margin);
		scrollPane.validate();
		scrollPane.repaint();
	}

	/**
	 * Determines zoom factor of a given zoom index.
	 * @param index the index of the zoom popup
	 */
	private double scaleForZoomIndex(int index) {
		// Any index past zoomLevels, such as 13 for "Fit to Width", turns scale-to-fit on. Fixed
		// levels turn it off. For example, printerWidth 800 on a 500-wide imageable area gives
		// 0.625. The fit result is also stored in the scale field.
		if (index >= 0 && index < zoomLevels.length) {
			pageFormat.setScaleToFitEnabled(false);
			return zoomLevels[index];
		}
		else {
			pageFormat.setScaleToFitEnabled(true);
			if (printerWidth > pageFormat.getImageableWidth()) {
				scale = ((1.0 / printerWidth) * pageFormat.getImageableWidth());
			}
			else {
				scale = 1;
			}
		}
		return scale;
	}

	/**
	 * Shows the print preview UI and returns the page format as modified
	 * in the dialog.
	 */
	public StormPageFormat showDialog() {
		// The dialog is modal, so this blocks until it is closed and the returned format carries
		// the edits. Without a printer there is nothing to preview.
		if (printer != null) {
			setVisible(true);
		}
		return pageFormat;
	}

	/**
	 * Disposes the print preview dialog; also called by the
	 * <code>windowClosing</code> method. Closes the printer and restores
	 * the zoom level initially set for Viewport.
	 * @see java.awt.Window#dispose()
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	public void dispose() {
		// printer can be null when the constructor returned early.
		if (printer != null) {
			printer.dispose();
		}
		viewport.removePropertyChangeListener(this);
		// toggle the zoom level to refresh the display
		int zoom = originalZoom - 1;
		viewport.setZoom((zoom > 0) ? zoom : originalZoom + 1);
		viewport.setZoom(originalZoom);
		if (super.getParent() != null) {
			super.getParent().validate();
			super.getParent().repaint();
		}
		super.dispose();
	}

	/**
	 * If the method is called with the parameter VISIBLE set to true, it
	 * initializes the graphical representation of the dialog. Then it calls
	 * setVisible of java.awt.Window with the same parameter.
	 * @see java.awt.Window#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			// Building the controls here, not in the constructor, lets them reflect the format as
			// it is at show time.
			initComponents();
		}
		super.setVisible(visible);
	}

	// -----------------------------------------------------
	// Printing
	// -----------------------------------------------------
	/**
	 * Creates a print helper and prints the viewport. This method is invoked
	 * from the onPrint callback method for the print button.
	 */
	public void run() {
		// Make sure double buffering panel is not doing anything while printing.
		doubleBufferPanel.setDoubleBufferedEnabled(false);
		PrintHelper printHelper =
			PrintUtilities.getPrintHelper(viewport, pageFormat);
		printHelper.print(owner);
		PageSetupDialog.refreshPageDecoration(currentViewport, pageFormat);
		// Reset the printing parameters.
		printer.dispose();
		printer = currentViewport.getPilot().createPrinter();
		printer.setStormPageFormat(pageFormat);
		pageComponent.setPrinter(printer);
		pageComponent.repaint();
		doubleBufferPanel.setDoubleBufferedEnabled(true);
	}

	// -----------------------------------------------------
	// Action handling
	// -----------------------------------------------------
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == closeButton) {
			setVisible(false);
			dispose();
		} else if (e.getSource() == nextButton) {
			// Starts from the printer's own index. The field pageIndex is what PrintComponent
			// paints.
			pageIndex = printer.getPageIndex();
			if (pageIndex < printer.getPageCount() - 1) pageIndex++;
			printer.setPageIndex(pageIndex);
		} else if (e.getSource() == prevButton) {
			pageIndex = printer.getPageIndex();
			if (pageIndex > 0) pageIndex--;
			printer.setPageIndex(pageIndex);
		} else if (e.getSource() == firstPageButton) {
			pageIndex = 0;
			printer.setPageIndex(pageIndex);
		} else if (e.getSource() == lastPageButton) {
			pageIndex = printer.getPageCount() - 1;
			printer.setPageIndex(pageIndex);
		} else if (e.getSource() == printButton) {
			onPrint();
			return;
		} else if (e.getSource() == pageNumberField) {
			int pageNumber = pageNumberField.getValue();
			// Out-of-range numbers are ignored, and updatePageNumber below writes the current page
			// back into the field.
			if (pageNumber >= 1 && pageNumber <= printer.getPageCount()) {
				pageIndex = pageNumber - 1;
				printer.setPageIndex(pageIndex);
			}
		} else if (e.getSource() == portraitButton) {
			if (pageFormat.getOrientation() != PageFormat.PORTRAIT) {
				pageFormat.setOrientation(PageFormat.PORTRAIT);
				// Changing orientation can trigger scale to fit calculation.
				pageFormat.setScale(
					scaleForZoomIndex(zoomChoice.getSelectedIndex()));
				printer.setStormPageFormat(pageFormat);
				pageIndex = 0;
				printer.setPageIndex(pageIndex);
				pageComponent.setSize(
					(int) pageFormat.getPageWidth() + margin,
					(int) pageFormat.getPageHeight() + margin);
			}
		} else if (e.getSource() == landscapeButton) {
			// Unlike portrait, this is applied even when already landscape.
			pageFormat.setOrientation(PageFormat.LANDSCAPE);
			// Changing orientation can trigger scale to fit calculation.
			pageFormat.setScale(
				scaleForZoomIndex(zoomChoice.getSelectedIndex()));
			printer.setStormPageFormat(pageFormat);
			pageIndex = 0;
			printer.setPageIndex(pageIndex);
			pageComponent.setPrinter(printer);
			pageComponent.setSize(
				(int) pageFormat.getPageWidth() + margin,
				(int) pageFormat.getPageHeight() + margin);
		} else if (e.getSource() == pageSetupButton) {
			PageSetupDialog dlg;
			StormPageFormat setupPageFormat;
			// Set up default page parameters
			dlg = new PageSetupDialog(owner, viewport, pageFormat);
			setupPageFormat = dlg.showDialog();
			// if selected frame printing on, frameformat changed, must refresh frame choice ui
			if (setupPageFormat.getFramePrintFormat()
				!= pageFormat.getFramePrintFormat()) {
				// The setup dialog's result replaces the format in both branches.
				pageFormat = setupPageFormat;
				// Defer the frameChoice listener until the frameChoice is selected.
				frameChoice.removeItemListener(this);
				// Refresh the propper choice in frameChoice.
				updateFrameChoice();
				// ReAdd the frameChoice listener.
				frameChoice.addItemListener(this);
				// With the first item selected, showViewport(selectedFrameIndex()) brings the
				// shown viewport in line with the new frame format.
				frameChoice.select(0);
				// If no longer going to print each selected frame, will need to force update
				// the currently showing page.
				showViewport(selectedFrameIndex());
			} else {
				pageFormat = setupPageFormat;
			}
			// refresh zoom choices
			this.selectZoomChoice();
			PageSetupDialog.refreshPageDecoration(currentViewport, pageFormat);
			// Reset the printing parameters.
			printer.setStormPageFormat(pageFormat);
			pageComponent.setPrinter(printer);
			pageComponent.setSize(
				(int) pageFormat.getPageWidth() + margin,
				(int) pageFormat.getPageHeight() + margin);
		}
		// Every action ends by re-rendering the page and refreshing the page number and count.
		pageComponent.setPageComponentDirty();
		doubleBufferPanel.repaint();
		scrollPane.validate();
		scrollPane.repaint();
		// Because of recalculations, the setting may need refreshing.
		updatePageNumber();
	}

	/**
	 * Convenience method which calculates which index to return for accessing the
	 * viewports Vector based on if the document contains frames and the print format
	 * selected. If the document contains frames and the selected frame print
	 * format is used, return 1 to start with the first frame. Otherwise return 0
	 * to start with the main document.
	 */
	private int selectedFrameIndex() {
		int selectedFrame = 0;
		if (hasFrames
			&& viewports.size() > 1
			&& pageFormat.getFramePrintFormat() == 1) {
			selectedFrame = 1;
		}
		return selectedFrame;
	}

	// -----------------------------------------------------
	// Item selection handling
	// -----------------------------------------------------
	public void itemStateChanged(ItemEvent ie) {
		if (ie.getSource() == zoomChoice) {
			pageIndex = 0;
			printer.setPageIndex(pageIndex);
			// Stored in the field as well as the format.
			scale = scaleForZoomIndex(zoomChoice.getSelectedIndex());
			pageFormat.setScale(scale);
			printer.setStormPageFormat(pageFormat);
		} else if (ie.getSource() == frameChoice) {
			// offset to first element so that choice matches frame ids and frame choices
			showViewport(frameChoice.getSelectedIndex() + selectedFrameIndex());
			PageSetupDialog.refreshPageDecoration(currentViewport, pageFormat);
		}
		updatePageNumber();
		pageComponent.setPageComponentDirty();
		doubleBufferPanel.invalidate();
		doubleBufferPanel.repaint();
		scrollPane.validate();
		scrollPane.repaint();
	}

	public void propertyChange(PropertyChangeEvent pce) {
		// When content rendering has finished, the imageable area may have
		// changed, so the page format is refreshed and the page redrawn.
		String propertyName = pce.getPropertyName();
		String msg = "";
		// Non-string values count as empty, so the equals below never sees null.
		if (pce.getNewValue() instanceof String) {
			msg = (String) pce.getNewValue();
		}
		if (propertyName.equals("contentRendering")) {
			if (msg.equals("finished")) {
				pageFormat.setImageableAreaChangedFlag(true);
				printer.setStormPageFormat(pageFormat);
				pageComponent.setPageComponentDirty();
				doubleBufferPanel.repaint();
			}
		}
	}

	// -----------------------------------------------------
	// Implementation
	// -----------------------------------------------------
	private void onPrint() {
		run();
	}

	private void updatePageNumber() {
		pageNumberField.setValue(printer.getPageIndex() + 1);
		pageCountLabel.setText(" of " + printer.getPageCount());
	}

	/**
	 * Selects the correct zoom factor in the zoom menu or sets factor to 100% if
	 * scale don't match any entry in menu.
	 */
	private void selectZoomChoice() {
		if (!pageFormat.isScaleToFitEnabled()) {
			// Rounded to two decimals so near values match a menu entry; e.g. 1.2499 becomes 1.25,
			// index 8. Exact == works because n/100.00 and the decimal literal round to the same
			// double.
			double zoomfactor =
				(Math.round(pageFormat.getScale() * 100)) / 100.00;
			boolean zoomIndexFound = false;
			for (int n = 0; n < zoomLevels.length; n++) {
				if (zoomfactor == zoomLevels[n]) {
					zoomChoice.select(n);
					zoomIndexFound = true;
					break;
				}
			}
			if (!zoomIndexFound) {
				// An unmatched scale shows 100% and resets the format's scale to 1.
				zoomChoice.select(7);
				pageFormat.setScale(1);
			}
		} else {
			zoomChoice.select(13);
			// Called for its side effects: it enables scale-to-fit and updates the scale field.
			// The format's scale is not set here.
			scaleForZoomIndex(13);
		}
	}

	// -----------------------------------------------------
	// Window handling
	// -----------------------------------------------------
	/**
	 * Hides and disposes the dialog when the window is closing.
	 * @param event WindowEvent, to signal what kind of event has occurred.
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	public void windowClosing(WindowEvent event) {
		setVisible(false);
		dispose();
	}

	/**
	 * This method catches an event that indicates that the window has been opened.
	 * @param event a WindowEvent indicating that the window has been opened.
	 */
	public void windowOpened(WindowEvent event) {
	}

	/**
	 * This method catches an event that indicates that the window has been closed.
	 * @param event a WindowEvent indicating that the window has been closed.
	 */
	public void windowClosed(WindowEvent event) {
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	public void windowIconified(WindowEvent event) {
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
	 */
	public void windowDeiconified(WindowEvent event) {
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	public void windowActivated(WindowEvent event) {
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
	 */
	public void windowDeactivated(WindowEvent event) {
	}

	// ----------------------------------------------------------------
	// PrintComponent inner class.
	// ----------------------------------------------------------------
	class PrintComponent extends Component {
		private StormPrinter printer;
		private StormPageFormat pageFormat;
		private Image offscreen;
		private boolean dirty;

		/**
		 * @param printer the printer from which this component draws its content.
		 */
		PrintComponent(StormPrinter printer) {
			super();
			this.dirty = true;
			this.printer = printer;
			pageFormat = printer.getStormPageFormat();
			setSize(
				(int) pageFormat.getPageWidth() + margin,
				(int) pageFormat.getPageHeight() + margin);
		}

		/** Sets the printer for this component */
		public void setPrinter(StormPrinter printer) {
			this.printer = printer;
			pageFormat = printer.getStormPageFormat();
			doubleBufferPanel.invalidate();
			doubleBufferPanel.repaint();
			scrollPane.validate();
			scrollPane.repaint();
		}

		/**
		 * Always resized from the current format, so layout follows format changes without an
		 * explicit setSize.
		 */
		public Dimension getSize() {
			setSize(
				new Dimension(
					(int) pageFormat.getPageWidth() + margin,
					(int) pageFormat.getPageHeight() + margin));
			return super.getSize();
		}

		/**
		 * Same size as getSize, so the scroll pane sizes its content to the page plus margin.
		 */
		public Dimension getPreferredSize() {
			setSize(
				new Dimension(
					(int) pageFormat.getPageWidth() + margin,
					(int) pageFormat.getPageHeight() + margin));
			return super.getSize();
		}

		/** Sets this object's rendering to be dirty. */
		public void setPageComponentDirty() {
			dirty = true;
		}

		public void paint(Graphics g) {
			Dimension d = getSize();
			double xorigin = 0, yorigin = 0;
			if (pageFormat.getPageWidth() < d.width) {
				// Centres the page; e.g. width 625 with a 600-wide page gives an x origin of 12.5.
				xorigin = (d.width - pageFormat.getPageWidth()) / 2.0;
			}
			if (pageFormat.getPageHeight() < d.height) {
				yorigin = (d.height - pageFormat.getPageHeight()) / 2.0;
			}
			g.setColor(Color.white);
			g.fillRect(
				(int) xorigin,
				(int) yorigin,
				(int) pageFormat.getPageWidth(),
				(int) pageFormat.getPageHeight());
			// The page is rendered only when dirty. Anything that changes the printer, format or
			// page must call setPageComponentDirty first.
			if (dirty) {
				offscreen =
					createImage(
						(int) pageFormat.getPageWidth(),
						(int) pageFormat.getPageHeight());
				Graphics offscreenGraphics = offscreen.getGraphics();
				offscreenGraphics.setColor(Color.white);
				offscreenGraphics.fillRect(
					0,
					0,
					(int) pageFormat.getPageWidth(),
					(int) pageFormat.getPageHeight());
				// Paints the outer pageIndex, which the navigation handlers keep in step with the
				// printer.
				printer.printPage(offscreenGraphics, pageIndex);
				offscreenGraphics.dispose();
				dirty = false;
			}
			// Having just drawn or re-drawn what was printed
			Graphics pageGraphics =
				g.create(
					(int) xorigin,
					(int) yorigin,
					(int) pageFormat.getPageWidth(),
					(int) pageFormat.getPageHeight());
			pageGraphics.drawImage(offscreen, 0, 0, this);
			pageGraphics.dispose();
			// Area used for indicating beyond the clip-area.
			g.setColor(Color.lightGray);
			// Border for printable area (margin 2 is left, margin 1 is top)
			g.drawRect(
				(int) (xorigin + pageFormat.getMargin(2)),
				(int) (yorigin + pageFormat.getMargin(1)),
				(int) pageFormat.getImageableWidth(),
				(int) pageFormat.getImageableHeight());
			int shadowSize = 3;
			// Border for paperarea
			g.setColor(Color.black);
			g.drawRect(
				(int) xorigin,
				(int) yorigin,
				(int) pageFormat.getPageWidth(),
				(int) pageFormat.getPageHeight());
			// Rigth edge paper shadow
			g.fillRect(
				(int) (xorigin + pageFormat.getPageWidth()),
				(int) (yorigin + shadowSize),
				shadowSize,
				(int) pageFormat.getPageHeight());
			// Bottom edge shadow
			g.fillRect(
				(int) (xorigin + shadowSize),
				(int) (yorigin + pageFormat.getPageHeight()),
				(int) pageFormat.getPageWidth() - shadowSize,
				shadowSize);
			g.setColor(Color.lightGray);
		}

	}

	// -----------------------------------------------------
	//  DoubleBufferPanel inner class.
	// -----------------------------------------------------
	class DoubleBufferPanel extends Panel {
		Image offscreen;
		boolean enabled;

		DoubleBufferPanel() {
			enabled = true;
		}

		/* (non-Javadoc)
		 * @see java.awt.Component#invalidate()
		 */
		public void invalidate() {
			super.invalidate();
			// Dropping the buffer makes the next paint allocate one at the new size.
			offscreen = null;
		}

		public void update(Graphics g) {
			if (enabled) {
				// Skips the background clear that the default update does, which avoids flicker.
				// When disabled, the default update is used.
				paint(g);
			} else {
				super.update(g);
			}
		}

		public void setDoubleBufferedEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public void paint(Graphics g) {
			if (offscreen == null) {
				offscreen = createImage(getSize().width, getSize().height);
			}
			Graphics gg = offscreen.getGraphics();
			gg.setClip(0, 0, getSize().width, getSize().height);
			super.paint(gg);
			g.drawImage(offscreen, 0, 0, null);
			gg.dispose();
		}
	}
}
