/*
 * Shows an AWT page setup dialog that edits a private clone of a StormPageFormat and hands that
 * clone back from showDialog. The constructor builds either a list-style or a button-style
 * settings dialog and adds two panels. Each panel copies the clone's values into its controls when
 * built or cancelled, and writes them back into the clone when saved. The outer instance holds
 * state that both panels share: the four margin fields, the margin panel and unitIndex. The
 * advanced panel's unit choice changes unitIndex and calls updateMargins, which refills the margin
 * fields that the main panel created and later parses.
 */
package ice.ri.common.print.awt;

import ice.ri.common.dialog.awt.AbstractSettingsDialog;
import ice.ri.common.dialog.awt.AbstractSettingsDialogPanel;
import ice.ri.common.dialog.awt.DecimalTextField;
import ice.ri.common.dialog.awt.DefaultSettingsDialog;
import ice.ri.common.dialog.awt.ListSettingsDialog;
import ice.ri.common.dialog.awt.TitledBorderPanel;
import ice.ri.common.dialog.awt.WholeNumberTextField;
import ice.ri.common.print.PrintUtilities;
import ice.storm.Pilot;
import ice.storm.Viewport;
import ice.storm.print.AbstractPageDecoration;
import ice.storm.print.PageNumberPageDecoration;
import ice.storm.print.StormPageFormat;
import ice.storm.print.StringPageDecoration;
import ice.util.unit.InchUnit;
import ice.util.unit.MmUnit;
import ice.util.unit.PointUnit;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
* This class is used to display and change page/print settings
* for a view.
*/
public class PageSetupDialog implements WindowListener
{

    /**
     * Passing LIST_LAYOUT to the four-argument constructor selects ListSettingsDialog; every other
     * int, BUTTON_LAYOUT included, selects DefaultSettingsDialog.
     */
    public static final int LIST_LAYOUT = 1;
    public static final int BUTTON_LAYOUT = 2;
    
    /**
     * Each dialog edits and returns its own format.
     */
    private StormPageFormat pageFormat;
    /**
     * Created in PageSettingsPanel.buildLayout and null until then; updateMargins rewrites its
     * title so that it names the unit the margin fields are shown in.
     */
    private TitledBorderPanel marginPanel;
    /**
     * Container for both panels. It is shown by showDialog and hidden and disposed by
     * windowClosing.
     */
    private AbstractSettingsDialog settingsDialog;
    /**
     * The four margin fields are created by PageSettingsPanel and filled by updateMargins.
     * applySettings reads them, always in the unit selected by unitIndex at that moment.
     */
    private DecimalTextField leftMargin;
    private DecimalTextField topMargin;
    private DecimalTextField rightMargin;
    private DecimalTextField bottomMargin;
    
    /**
     * Row index is the unit index stored in the format through setPageSetupDialogUnit and kept in
     * unitIndex (0 points, 1 mm, 2 inch). Column 1 is the label shown in the unit choice and in
     * the margin panel title.
     */
    private static String[][] unitNames = { 
        { "points", "Points" },
        { "mm", "Millimeters" },
        { "inch", "Inches" }
    };
    
    /**
     * Position in this table is the index shown in each header and footer Choice and the type
     * number passed to addDecorations, where 0 (Blank) adds nothing. Decorations are matched back
     * to these entries by name when loading, refreshing and replacing them.
     */
    private static String[] decorationNames = {
        "Blank", "Title", "URL", "Date/Time", "Page # of #"
    };

    /**
     * Shared by both panels. loadSettings sets it from the format and the advanced panel's unit
     * choice sets it from the selected index. Any value other than 0, 1 or 2 makes updateMargins
     * and applySettings leave the margins alone.
     */
    private int unitIndex = 0;
   
    /**
     * Holds the viewport together with the views that getViewAndAllChildren collects into it
     * during construction.
     */
    private Vector childViewports;
    private Viewport viewport;
    /**
     * Viewport whose document title is used by the Title decoration; the constructor points it at
     * the main viewport.
     */
    private Viewport titleViewport;
    
    /**
     * Default constructor has BUTTON_LAYOUT.
     *
     * @param parent the frame that will hold dialog.
     * @param viewport to get printing settings from.
     * @param pageFormat format to derive the settings from.
     */
    public PageSetupDialog(Frame parent, Viewport viewport, 
                           StormPageFormat pageFormat)
    {
        // Delegates with BUTTON_LAYOUT, so this form always gets a DefaultSettingsDialog.
        this(parent, viewport, pageFormat, BUTTON_LAYOUT);
    }

    /**
     * @param parent the frame that will hold dialog.
     * @param viewport to get printing settings from.
     * @param pageFormat format to derive the settings from.
     * @param layoutType BUTTON_LAYOUT or LIST_LAYOUT.
     */
    public PageSetupDialog(Frame parent, Viewport viewport, 
                           StormPageFormat pageFormat, int layoutType)
    {
        // Every edit goes to this clone, so nothing in this class writes to the caller's format;
        // the caller gets the edited copy from showDialog.
        this.pageFormat = (StormPageFormat)pageFormat.clone();
        
        this.viewport = viewport;
        
        // Starts with room for four entries and grows by two at a time as children are added.
        childViewports = new Vector(4, 2);
        this.viewport.getViewAndAllChildren(childViewports);
        
        titleViewport = this.viewport;
        
        // Only the exact value LIST_LAYOUT chooses the list form; anything else falls through to
        // the default dialog.
        if (layoutType == LIST_LAYOUT)
            settingsDialog = new ListSettingsDialog(parent, "Page Setup");
        else
            settingsDialog = new DefaultSettingsDialog(parent, "Page Setup");
        
        // The main panel goes in first because its buildLayout creates the margin fields and
        // marginPanel. The advanced panel's unit listener later calls updateMargins, which needs
        // those fields to exist.
        settingsDialog.add(new PageSettingsPanel(settingsDialog));
        settingsDialog.add(new AdvancedPageSettingsPanel(settingsDialog));
        
        // Restricts the dialog's buttons to OK and Cancel.
        settingsDialog.setButtonDisplay(AbstractSettingsDialog.OK_CANCEL);
            
        // Registers this object so that closing the window through the window frame hides and
        // disposes the dialog.
        settingsDialog.addWindowListener(this);
    }

    /**
     * Display the dialog.
     */
    public StormPageFormat showDialog()
    {
        // Displays the settings dialog. The panels write into pageFormat only through their save
        // methods, which run while the dialog is up.
        settingsDialog.setVisible(true);
        
        // Returns the clone whether or not any panel saved, so the result alone does not show
        // whether the user confirmed.
        return pageFormat;
    }

    /**
     * Chooses the title text by the pilot's class. An HTML pilot gives its document's title, the
     * text and image pilots give fixed labels, and any other pilot, or a null one, gives an empty
     * string.
     */
    private static String documentTitle(Viewport viewport)
    {
        Pilot pilot = viewport.getPilot();
        
        if (pilot instanceof ice.pilots.html4.ThePilot)
        {
            return(((ice.pilots.html4.ThePilot)pilot)
                .getDDocument().getTitle());
        }
        else if (pilot instanceof ice.pilots.text.ThePilot)
        {
            return("Text Pilot");
        }
        else if (pilot instanceof ice.pilots.image.ThePilot)
        {
            return("Image Pilot");
        }
        else
        {
            return("");
        }
    }
    
    /**
     * Rebuilds the Title, URL and Date/Time decorations in place so they reflect the given
     * viewport and the current time. Each keeps its original vertical and horizontal alignment.
     * Entries that are not AbstractPageDecoration, and any with other names such as the
     * page-number one, are left untouched.
     */
    public static void refreshPageDecoration(Viewport viewport, 
                                             StormPageFormat pageFormat) 
    {
        Vector decorations = pageFormat.getDecoration();
    
        // setElementAt replaces an entry without shifting the others, so a plain forward index
        // visits every decoration exactly once.
        for (int i = 0; i < decorations.size(); i++) 
        {
            if (decorations.elementAt(i) instanceof AbstractPageDecoration) 
            {
                AbstractPageDecoration decoration = 
                    (AbstractPageDecoration)decorations.elementAt(i);
            
                // The check uses ==, which matches on the same String object. Decorations built in
                // addDecorations take their names from string literals, and Java interns literals,
                // so "Title" there is the same object as decorationNames[1].
                if (decoration.getName() == decorationNames[1]) 
                {
                    decorations.setElementAt(new StringPageDecoration("Title",
                        documentTitle(viewport), 
                        decoration.getVerticalAlignment(),
                        decoration.getHorizontalAlignment()), i);
                } 
                else if (decoration.getName() == decorationNames[2]) 
                {
                    decorations.setElementAt(new StringPageDecoration(
                        "URL", viewport.getLocation(), 
                        decoration.getVerticalAlignment(), 
                        decoration.getHorizontalAlignment()), i);
                } 
                else if (decoration.getName() == decorationNames[3]) 
                {
                    // The pattern gives the abbreviated weekday, the day of month, the abbreviated
                    // month, a four-digit year and 12-hour time with an AM/PM marker. All of these
                    // follow the default locale.
                    SimpleDateFormat format = 
                        new SimpleDateFormat("EEE, d MMM yyyy hh:mm:ss a");
                    
                    // Captures the time when the refresh runs, not when the decoration was first
                    // created.
                    String dateTime = format.format(new Date());
                    
                    decorations.setElementAt(
                        new StringPageDecoration("Date/Time", dateTime,
                        decoration.getVerticalAlignment(), 
                            decoration.getHorizontalAlignment()), i);
                }
            }
        }
    }

    /**
     * Converts each margin stored in the format from points into the unit at unitIndex and shows
     * it rounded to two decimals. For example, if getUnits returns 0.69444, then
     * Math.round(69.444) is 69, and dividing by 100.0 shows "0.69". The margin fields must already
     * exist when this runs.
     */
    private void updateMargins()
    {  
        // Skips the retitle when the margin panel has not been built yet; only the title depends
        // on it.
        if (marginPanel != null)
        {
            marginPanel.setTitle("Margins (" + unitNames[unitIndex][1] + ")");
        }
        
        // margin sides: 1 = top, 2 = left, 3 = bottom, 4 = right
        if (unitIndex == 0) // points
        {
            // A single unit object is reused for all four sides, and setPoints overwrites its
            // value before each read.
            PointUnit unit = new PointUnit();
            unit.setPoints(pageFormat.getMargin(2));
            // Dividing by 100.0 keeps the result a double, so whole values show with a trailing
            // ".0", for example "36.0".
            leftMargin.setText(Math.round(unit.getUnits() * 100.0) / 100.0 +"");
            unit.setPoints(pageFormat.getMargin(1));
            topMargin.setText(Math.round(unit.getUnits() * 100.0) / 100.0 +"");
            unit.setPoints(pageFormat.getMargin(4));
            rightMargin.setText(Math.round(unit.getUnits() * 100.0) / 100.0 +"");
            unit.setPoints(pageFormat.getMargin(3));
            bottomMargin.setText(
                    Math.round(unit.getUnits() * 100.0) / 100.0 +"");
        }
        else if (unitIndex == 1) // mm
        {
            MmUnit unit = new MmUnit();
            unit.setPoints(pageFormat.getMargin(2));
            leftMargin.setText(Math.round(unit.getUnits() * 100.0) / 100.0 +"");
            unit.setPoints(pageFormat.getMargin(1));
            topMargin.setText(Math.round(unit.getUnits() * 100.0) / 100.0 +"");
            unit.setPoints(pageFormat.getMargin(4));
            rightMargin.setText(Math.round(unit.getUnits() * 100.0) / 100.0 +"");
            unit.setPoints(pageFormat.getMargin(3));
            bottomMargin.setText(
                    Math.round(unit.getUnits() * 100.0) / 100.0 +"");
        }
        else if (unitIndex == 2) // inch
        {
            InchUnit unit = new InchUnit();
            unit.setPoints(pageFormat.getMargin(2));
            leftMargin.setText(Math.round(unit.getUnits() * 100.0) / 100.0 +"");
            unit.setPoints(pageFormat.getMargin(1));
            topMargin.setText(Math.round(unit.getUnits() * 100.0) / 100.0 +"");
            unit.setPoints(pageFormat.getMargin(4));
            rightMargin.setText(Math.round(unit.getUnits() * 100.0) / 100.0 +"");
            unit.setPoints(pageFormat.getMargin(3));
            bottomMargin.setText(
                    Math.round(unit.getUnits() * 100.0) / 100.0 +"");
        }
    }
    
    /**
     * Appends the items in array order, so a Choice index always equals the array index. Paper
     * sizes, decorations, fonts and font sizes all depend on this when an index is mapped back to
     * a value.
     */
    private void addChoiceItems(Choice choice, String[] items)
    {
        for (int i = 0; i < items.length; i++)
            choice.addItem(items[i]);
    }

    /**
     * Runs when the window's close control is used; the dialog is hidden and then its native
     * resources are released.
     */
    public void windowClosing(WindowEvent e)
    {
        settingsDialog.setVisible(false);
        settingsDialog.dispose();
    }

    /**
     * This and the following WindowListener methods exist only to satisfy the interface and have
     * no effect.
     */
    public void windowClosed(WindowEvent e)
    {
        // do nothing
    }
    public void windowOpened(WindowEvent e)
    {
        // do nothing
    }
    public void windowIconified(WindowEvent e)
    {
        // do nothing
    }
    public void windowDeiconified(WindowEvent e)
    {
        // do nothing
    }
    public void windowActivated(WindowEvent e)
    {
        // do nothing
    }
    public void windowDeactivated(WindowEvent e)
    {
        // do nothing
    }

    /**
     * This AdvancedPageSettingsPanel class provides the GUI representation
     * for how page printing should be handled, including:
     * <ul>
     * <li>whether or not to print the background colors/images
     * <li>whether or not to use smart HTML paging
     * <li>whether or not to print a frameset as laid out
     *     (instead of one frame per page)
     * <li>what units of measure to use for the page setup dialog
     * </ul>
     *
     */
    public class AdvancedPageSettingsPanel extends AbstractSettingsDialogPanel
        implements ItemListener
    {
        /**
         * One constraints object is reused for every top-level add. addToLayout changes only the
         * grid cell and span, so the fill, weight and insets set in buildLayout carry over to each
         * section.
         */
        private GridBagConstraints layoutConstraints;
        private Checkbox backgroundCheckbox;
        private Choice unitChoice;
        private Checkbox smartPagingCheckbox;
        private Checkbox allFramesCheckbox;
        private Checkbox asLaidOutCheckbox;
        
        /**
         * @param parent dialog that will hold
         *               the completed AdvancedPageSettingsPanel.
         */
        public AdvancedPageSettingsPanel(AbstractSettingsDialog parent) 
        {
            super("Advanced Page Setup", parent);
            buildLayout();
        }
        
        private void buildLayout() 
        {
            // Builds the sections in fixed grid rows: options in row 0, HTML paging in row 2,
            // frames in row 3 and a filler in row 4. Row 1 holds nothing, and GridBagLayout gives
            // an empty row no height.
            GridBagLayout gridbag = new GridBagLayout();
            layoutConstraints = new GridBagConstraints();
            
            // Horizontal fill with weight 1 makes each titled section stretch across the full
            // panel width.
            layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
            layoutConstraints.weightx = 1.0;
            layoutConstraints.anchor = GridBagConstraints.WEST;
            
            layoutConstraints.insets = new Insets(2, 15, 2, 10);

            setLayout(gridbag);

            backgroundCheckbox = new Checkbox("Print Background" +
                                              " (colors & images)");
            
            unitChoice = new Choice();
            
            // Adds the labels in table order, so the selected index is the unit index itself and
            // can go straight into unitIndex and the format.
            for (int i = 0; i < unitNames.length; i++)
                unitChoice.addItem(unitNames[i][1]);

            TitledBorderPanel printingPanel = 
                new TitledBorderPanel("Options", new FlowLayout(
                                                    FlowLayout.LEFT));
            
            Panel panel = new Panel(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            c.insets = new Insets(1, 1, 1, 1);
            c.anchor = GridBagConstraints.WEST;
        
            // The background checkbox spans both columns of row 0, above the Units label and
            // choice in row 1.
            addToPanel(backgroundCheckbox, panel, c, 0, 0, 2, 1);
            addToPanel(new Label("Units:"), panel, c, 0, 1, 1, 1);
            addToPanel(unitChoice, panel, c, 1, 1, 1, 1);
            
            printingPanel.add(panel);
            
            addToLayout(printingPanel, 0, 0, 1, 1);

            smartPagingCheckbox = new Checkbox("Use Smart Page Breaks");
            
            TitledBorderPanel pagingPanel = 
                new TitledBorderPanel("HTML Paging", 
                new FlowLayout(FlowLayout.LEFT));
            
            pagingPanel.add(smartPagingCheckbox);
            
            addToLayout(pagingPanel, 0, 2, 1, 1);
            
            // The group makes the two frame options mutually exclusive, and both start unselected.
            CheckboxGroup group = new CheckboxGroup();
            allFramesCheckbox = 
                new Checkbox("All frames individually", group, false);
            asLaidOutCheckbox = 
                new Checkbox("As laid out on screen", group, false);
            
            TitledBorderPanel framePanel = 
                new TitledBorderPanel("Frames", new FlowLayout(FlowLayout.LEFT));
            
            panel = new Panel(new GridBagLayout());
            c = new GridBagConstraints();
            
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            c.insets = new Insets(1, 1, 1, 1);
            c.anchor = GridBagConstraints.WEST;
        
            addToPanel(asLaidOutCheckbox, panel, c, 0, 0, 1, 1);
            addToPanel(allFramesCheckbox, panel, c, 0, 1, 1, 1);

            framePanel.add(panel);
            
            addToLayout(framePanel, 0, 3, 1, 1);
            
            // Only the filler added last gets vertical weight, so it absorbs any extra height and
            // keeps the sections packed at the top. Any add placed after this line would also
            // inherit weighty 1.
            layoutConstraints.weighty = 1.0;
            addToLayout(new Panel(), 0, 4, 1, 1);
            
            // Controls are loaded from the format before any listener is attached.
            getPreferenceElements();
            
            unitChoice.addItemListener(this);
            backgroundCheckbox.addItemListener(this);
            unitChoice.addItemListener(this);
            smartPagingCheckbox.addItemListener(this);
            allFramesCheckbox.addItemListener(this);
            asLaidOutCheckbox.addItemListener(this);
        }   
        
        /**
         * Copies the format's background, unit, smart paging and frame settings into the controls.
         * It runs at build time and again on cancel.
         */
        public void getPreferenceElements()
        {
            if (pageFormat.isBackgroundVisible())
                backgroundCheckbox.setState(true);
            else
                backgroundCheckbox.setState(false);
            
            // Selects by position, so the stored unit must be a valid index into unitNames;
            // Choice.select(int) throws IllegalArgumentException for an index outside the list.
            unitChoice.select(pageFormat.getPageSetupDialogUnit());
            
            if (pageFormat.isHtmlSmartPagingEnabled())
                smartPagingCheckbox.setState(true);
            else
                smartPagingCheckbox.setState(false);
            
            // The frame options can be changed only when PrintUtilities reports that the viewport
            // is a frameset. Otherwise they are shown but disabled.
            if (PrintUtilities.isFrameset(viewport))
            {
                allFramesCheckbox.setEnabled(true);
                asLaidOutCheckbox.setEnabled(true);
            }
            else
            {
                allFramesCheckbox.setEnabled(false);
                asLaidOutCheckbox.setEnabled(false);
            }
            
            // frame print format: 3 = as laid out, 1 = all frames
            if (pageFormat.getFramePrintFormat() == 3)
                asLaidOutCheckbox.setState(true);
            else if (pageFormat.getFramePrintFormat() == 1)
                allFramesCheckbox.setState(true);
        }

        /**
         * Writes the controls back into the format. The frame format is saved as 3 only when the
         * as-laid-out option is selected; in every other case, including when neither option is
         * selected, it is saved as 1.
         */
        public synchronized void setPreferenceElements()
        {            
            if (backgroundCheckbox.getState())
                pageFormat.setBackgroundVisible(true);
            else
                pageFormat.setBackgroundVisible(false);

            if (asLaidOutCheckbox.getState())
                pageFormat.setFramePrintFormat(3);
            else
                pageFormat.setFramePrintFormat(1);
            
            // Storing the unit index lets the next dialog built on this format reopen in the same
            // unit, since loadSettings reads it back into unitIndex.
            pageFormat.setPageSetupDialogUnit(unitChoice.getSelectedIndex());
            
            if (smartPagingCheckbox.getState())
                pageFormat.setHtmlSmartPaging(true);
            else
                pageFormat.setHtmlSmartPaging(false);
        }

        /**
         * Saves the controls into the format, clears the panel's changed flag, and returns false
         * in every case.
         */
        public boolean save()
        {
            setPreferenceElements();
            setHasChanged(false);

            return false;
        }

        /**
         * Restores the controls from the format, dropping unsaved edits; it returns false in every
         * case.
         */
        public boolean cancel()
        {
            getPreferenceElements();
            return false;
        }

        /**
         * A unit change updates the shared unitIndex and refills the margin fields from the values
         * stored in the format, converted to the new unit. Text typed into the margin fields but
         * not yet saved is therefore replaced. Any other control simply marks the panel as
         * changed.
         */
        public void itemStateChanged(ItemEvent event)
        {
            if (event.getSource() == unitChoice)
            {
                int index = unitChoice.getSelectedIndex();
        
                unitIndex = index;
                updateMargins();
        
                setHasChanged(true);
            }
            else
            {
                setHasChanged(true);
            }
        }
        
        public void actionPerformed(ActionEvent event)
        {
            // does nothing
        }
        
        /**
         * Places a component at the given cell and span within a sub-panel. GridBagLayout copies
         * the constraints on add, so reusing the same object for the next component does not move
         * earlier ones.
         */
        private void addToPanel(Component component, Panel panel, 
                                GridBagConstraints c, 
                                int x, int y, int width, int height)
        {
            c.gridx = x;
            c.gridy = y;
            c.gridwidth = width;
            c.gridheight = height;
        
            panel.add(component, c);
        }
        
        /**
         * Same as addToPanel, but adds to this panel itself using the shared layoutConstraints.
         */
        private void addToLayout(Component component, int x, int y, 
                                 int width, int height)
        {
            layoutConstraints.gridx = x;
            layoutConstraints.gridy = y;
            layoutConstraints.gridwidth = width;
            layoutConstraints.gridheight = height;
        
            add(component, layoutConstraints);
        }
    } // end class AdvancedPageSettingsPanel

    /**
     * This PageSettingsPanel class provides the GUI representation
     * for how page printing should be handled, including:
     * <ul>
     * <li>paper size
     * <li>margins, both for units of measure and width
     * <li>orientation
     * <li>scaling
     * <li>header and footer items
     * </ul>
     *
     */
    public class PageSettingsPanel extends AbstractSettingsDialogPanel 
        implements ActionListener, TextListener, ItemListener
    {
        /**
         * Reused for every top-level section; addToLayout sets only the cell and span on each
         * call.
         */
        private GridBagConstraints layoutConstraints;
        private Choice paperSizeChoice;
        private Checkbox shrinkCheckbox;
        private WholeNumberTextField scaleField;
        private Checkbox portraitCheckbox;
        private Checkbox landscapeCheckbox;

        private Choice headerLeftChoice;
        private Choice headerCenterChoice;
        private Choice headerRightChoice;
        private Choice footerLeftChoice;
        private Choice footerCenterChoice;
        private Choice footerRightChoice;
        
        /**
         * Filled from Toolkit.getFontList. Positions here match positions in fontChoice, and that
         * is how a selected font name is read back in applySettings.
         */
        private String[] fontNames;
        private Choice fontChoice;
        
        /**
         * Sizes are kept as strings. loadSettings finds the header font's size by string match,
         * and applySettings parses the chosen entry back to an int.
         */
        private String[] fontSizes = { "4", "6", "8", "10", "12", "14" };
        private Choice fontSizeChoice;

        /**
         * @param parent dialog that will hold
         *               the completed PageSettingsPanel.
         */
        public PageSettingsPanel(AbstractSettingsDialog parent) 
        {
            super("Settings", parent);
            buildLayout();
        }

        /**
         * Lays out the paper size in row 0, orientation and scale in row 1 (columns 0 and 2),
         * margins in row 2 and headers and footers in row 3, with a filler in row 4. Rows 0, 2 and
         * 3 span three columns.
         */
        private void buildLayout() 
        {
            GridBagLayout gridbag = new GridBagLayout();
            layoutConstraints = new GridBagConstraints();
        
            layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
            layoutConstraints.weightx = 1.0;
        
            layoutConstraints.insets = new Insets(2, 10, 2, 6);

            setLayout(gridbag);
        
            Panel paperSizePanel = new Panel(new FlowLayout(FlowLayout.LEFT));

            Panel panel = new Panel(new GridBagLayout());
        
            Label label = new Label("Paper size: ");
        
            paperSizeChoice = new Choice();
            // The index order of PAPER_DISPLAY_NAMES is the index that findPageSize returns and
            // that setPageSize accepts.
            addChoiceItems(paperSizeChoice, StormPageFormat.PAPER_DISPLAY_NAMES);

            GridBagConstraints c = new GridBagConstraints();

            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(1, 1, 1, 1);
        
            addToPanel(label, panel, c, 0, 0, 1, 1);
            addToPanel(paperSizeChoice, panel, c, 1, 0, 1, 1);
        
            paperSizePanel.add(panel);
        
            addToLayout(paperSizePanel, 0, 0, 3, 1);
        
            // The group makes portrait and landscape mutually exclusive. loadSettings selects one
            // of them.
            CheckboxGroup group = new CheckboxGroup();
            portraitCheckbox = new Checkbox("Portrait", group, false);
            landscapeCheckbox = new Checkbox("Landscape", group, false);

            TitledBorderPanel orientationPanel = 
                new TitledBorderPanel("Orientation", 
                new FlowLayout(FlowLayout.LEFT));
        
            panel = new Panel(new GridBagLayout());
            c = new GridBagConstraints();
        
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            c.insets = new Insets(1, 1, 1, 1);
            c.anchor = GridBagConstraints.WEST;
        
            addToPanel(portraitCheckbox, panel, c, 0, 0, 1, 1);
            addToPanel(landscapeCheckbox, panel, c, 0, 1, 1, 1);

            orientationPanel.add(panel);
            addToLayout(orientationPanel, 0, 1, 1, 1);
        
            shrinkCheckbox = new Checkbox("Shrink to Fit Paper Width");
        
            scaleField = new WholeNumberTextField(100, 3, 3);
        
            label = new Label("Scale: ");
            Label percentLabel = new Label(" %");
        
            Panel scalePanel = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        
            scalePanel.add(label);
            scalePanel.add(scaleField);
            scalePanel.add(percentLabel);        
            
            TitledBorderPanel scaleChoicesPanel = 
                new TitledBorderPanel("Scale", new FlowLayout(
                                                    FlowLayout.LEFT));
        
            panel = new Panel(new GridBagLayout());
            c = new GridBagConstraints();

            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.weightx = 0;
            c.insets = new Insets(1, 1, 1, 1);
        
            addToPanel(scalePanel, panel, c, 0, 0, 1, 1);
            addToPanel(shrinkCheckbox, panel, c, 0, 1, 1, 1);

            scaleChoicesPanel.add(panel);
            
            addToLayout(scaleChoicesPanel, 2, 1, 1, 1);
        
            // These assignments go to the outer instance's fields, which the advanced panel's unit
            // listener also uses. Their contents are set by updateMargins from loadSettings.
            leftMargin = new DecimalTextField(0.0, 6, 6);
            topMargin = new DecimalTextField(0.0, 6, 6);
            rightMargin = new DecimalTextField(0.0, 6, 6);
            bottomMargin = new DecimalTextField(0.0, 6, 6);
        
            Label topLabel = new Label("Top");
            Label leftLabel = new Label("Left");
            Label rightLabel = new Label("Right");
            Label bottomLabel = new Label("Bottom", Label.LEFT);
        
            // Starts as "Points", and updateMargins replaces the title with the label of the
            // loaded unit.
            marginPanel = 
                new TitledBorderPanel("Margins (Points)", new FlowLayout(
                                                              FlowLayout.LEFT));
        
            panel = new Panel(new GridBagLayout());
            c = new GridBagConstraints();
        
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            c.insets = new Insets(1, 1, 1, 1);
            c.anchor = GridBagConstraints.WEST;
        
            // Top and bottom share row 0 and left and right share row 1. A label of blank spaces
            // in column 2 separates the two pairs.
            addToPanel(topLabel, panel, c, 0, 0, 1, 1);
            addToPanel(topMargin, panel, c, 1, 0, 1, 1);
            addToPanel(new Label("       "), panel, c, 2, 0, 1, 1);
            addToPanel(bottomLabel, panel, c, 3, 0, 1, 1);
            addToPanel(bottomMargin, panel, c, 4, 0, 1, 1);

            addToPanel(leftLabel, panel, c, 0, 1, 1, 1);
            addToPanel(leftMargin, panel, c, 1, 1, 1, 1);
            addToPanel(new Label("       "), panel, c, 2, 1, 1, 1);
            addToPanel(rightLabel, panel, c, 3, 1, 1, 1);
            addToPanel(rightMargin, panel, c, 4, 1, 1, 1);
        
            marginPanel.add(panel);
            
            addToLayout(marginPanel, 0, 2, 3, 1);        

            headerLeftChoice = new Choice();
            addChoiceItems(headerLeftChoice, decorationNames);

            headerCenterChoice = new Choice();
            addChoiceItems(headerCenterChoice, decorationNames);

            headerRightChoice = new Choice();
            addChoiceItems(headerRightChoice, decorationNames);

            footerLeftChoice = new Choice();
            addChoiceItems(footerLeftChoice, decorationNames);

            footerCenterChoice = new Choice();
            addChoiceItems(footerCenterChoice, decorationNames);

            footerRightChoice = new Choice();
            addChoiceItems(footerRightChoice, decorationNames);
        
            // The returned names fill fontChoice in the same order, keeping the name array and the
            // choice aligned.
            fontNames = Toolkit.getDefaultToolkit().getFontList();
    
            fontChoice = new Choice();
            addChoiceItems(fontChoice, fontNames);
        
            fontSizeChoice = new Choice();
            addChoiceItems(fontSizeChoice, fontSizes);

            TitledBorderPanel headersFootersPanel = 
                new TitledBorderPanel("Header & Footers", new FlowLayout(
                                                              FlowLayout.LEFT));

            panel = new Panel(new GridBagLayout());
            c = new GridBagConstraints();
        
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            c.insets = new Insets(1, 1, 1, 1);
            c.anchor = GridBagConstraints.WEST;

            // Column headings are centred over the choices in columns 1, 3 and 5; blank labels in
            // columns 2 and 4 act as spacers. The anchor is then set back to WEST for the rows
            // below.
            c.anchor = GridBagConstraints.CENTER;

            addToPanel(new Label("Left:"), panel, c, 1, 0, 1, 1);
            addToPanel(new Label("  "), panel, c, 2, 0, 1, 1);
            addToPanel(new Label("Center:"), panel, c, 3, 0, 1, 1);
            addToPanel(new Label("  "), panel, c, 4, 0, 1, 1);
            addToPanel(new Label("Right:"), panel, c, 5, 0, 1, 1);

            c.anchor = GridBagConstraints.WEST;

            addToPanel(new Label("Header"), panel, c, 0, 1, 1, 1);
            addToPanel(headerLeftChoice, panel, c, 1, 1, 1, 1);
            addToPanel(headerCenterChoice, panel, c, 3, 1, 1, 1);
            addToPanel(headerRightChoice, panel, c, 5, 1, 1, 1);
        
            addToPanel(new Label("Footer"), panel, c, 0, 2, 1, 1);
            addToPanel(footerLeftChoice, panel, c, 1, 2, 1, 1);
            addToPanel(footerCenterChoice, panel, c, 3, 2, 1, 1);
            addToPanel(footerRightChoice, panel, c, 5, 2, 1, 1);
        
            addToPanel(new Label("Font"), panel, c, 0, 4, 1, 1);
            addToPanel(fontChoice, panel, c, 1, 4, 3, 1);
            addToPanel(fontSizeChoice, panel, c, 3, 4, 1, 1);

            headersFootersPanel.add(panel);
        
            addToLayout(headersFootersPanel, 0, 3, 3, 1);        

            // The filler added last takes all spare height, so the sections stay at the top.
            layoutConstraints.weighty = 1.0;
            addToLayout(new Panel(), 0, 4, 3, 1);
        
            // Controls are loaded from the format before the text and item listeners are
            // registered below.
            loadSettings();
        
            leftMargin.addTextListener(this);
            rightMargin.addTextListener(this);
            topMargin.addTextListener(this);
            bottomMargin.addTextListener(this);
        
            scaleField.addTextListener(this);
        
            shrinkCheckbox.addItemListener(this);
            paperSizeChoice.addItemListener(this);
            portraitCheckbox.addItemListener(this);
            landscapeCheckbox.addItemListener(this);
            headerLeftChoice.addItemListener(this);
            headerCenterChoice.addItemListener(this);
            headerRightChoice.addItemListener(this);
            footerLeftChoice.addItemListener(this);
            footerCenterChoice.addItemListener(this);
            footerRightChoice.addItemListener(this);
            fontChoice.addItemListener(this);
            fontSizeChoice.addItemListener(this);
        }   

        /**
         * Copies the format into every control on this panel and sets the shared unitIndex. It
         * runs at build time and on cancel.
         */
        private void loadSettings() 
        {
            // Width and height are truncated to ints for the lookup; for example, 612.7 by 792.2
            // is looked up as 612 by 792.
            int index = StormPageFormat.findPageSize(new Dimension(
                (int)pageFormat.getPageWidth(), 
                (int)pageFormat.getPageHeight()));

            paperSizeChoice.select(index);

            if (pageFormat.isScaleToFitEnabled())
            {
                scaleField.setEnabled(false);
                shrinkCheckbox.setState(true);
            }
            else
            {
                scaleField.setEnabled(true);
                shrinkCheckbox.setState(false);
            }

            // The scale factor is shown as a whole percent, with the fraction cut off: 0.755
            // becomes 75.5, then 75.
            scaleField.setValue((int)(pageFormat.getScale() * 100));
               
            // Any orientation other than PORTRAIT selects the landscape option.
            if (pageFormat.getOrientation() == PageFormat.PORTRAIT)
                portraitCheckbox.setState(true);
            else
                landscapeCheckbox.setState(true);

            // Must run after the margin fields have been created in buildLayout, because
            // updateMargins writes into them.
            unitIndex = pageFormat.getPageSetupDialogUnit();
            updateMargins();
        
            // Needs an exact name match. If no listed font matches, the choice keeps its current
            // selection, which at build time is the first item.
            for (int i = 0; i < fontNames.length; i++)
            {
                if (fontNames[i].equals(
                    pageFormat.getHeaderFooterFont().getName()))
                {
                    fontChoice.select(i);
                    break;
                }
            }

            // The size is compared as text; for example, size 10 becomes "10" and selects index 3.
            // A size that is not in the list, such as 9, leaves the current selection.
            for (int i = 0; i < fontSizes.length; i++)
            {
                if (fontSizes[i].equals(pageFormat.getHeaderFooterFont().
                                            getSize() + ""))
                {
                    fontSizeChoice.select(i);
                    break;
                }
            }
        
            // A position with no decoration in the format shows Blank.
            headerLeftChoice.select(0);
            headerCenterChoice.select(0);
            headerRightChoice.select(0);
            footerLeftChoice.select(0);
            footerCenterChoice.select(0);
            footerRightChoice.select(0);

            // Each decoration is routed to a header or footer choice by its vertical and
            // horizontal alignment. A name not found in decorationNames shows as Blank. When two
            // decorations share a position, the one later in the list wins.
            Enumeration decorations = pageFormat.getDecoration().elements();
        
            while (decorations.hasMoreElements())
            {
                Object decoration = decorations.nextElement();

                if (decoration instanceof AbstractPageDecoration)
                {
                    AbstractPageDecoration paging = 
                        (AbstractPageDecoration)decoration;
                
                    if (paging.getVerticalAlignment() == 
                        AbstractPageDecoration.TOP)
                    {
                        if (paging.getHorizontalAlignment() == 
                            AbstractPageDecoration.LEFT)
                        {
                            headerLeftChoice.select(
                                indexOfDecorationName(paging.getName()));
                        }
                        else if (paging.getHorizontalAlignment() == 
                                 AbstractPageDecoration.CENTER)
                        {
                            headerCenterChoice.select(
                                indexOfDecorationName(paging.getName()));
                        }
                        else if (paging.getHorizontalAlignment() == 
                                 AbstractPageDecoration.RIGHT)
                        {
                            headerRightChoice.select(
                                indexOfDecorationName(paging.getName()));
                        }
                    }
                    else if (paging.getVerticalAlignment() == 
                             AbstractPageDecoration.BOTTOM)
                    {
                        if (paging.getHorizontalAlignment() == 
                            AbstractPageDecoration.LEFT)
                        {
                            footerLeftChoice.select(
                                indexOfDecorationName(paging.getName()));
                        }
                        else if (paging.getHorizontalAlignment() == 
                                 AbstractPageDecoration.CENTER)
                        {
                            footerCenterChoice.select(
                                indexOfDecorationName(paging.getName()));
                        }
                        else if (paging.getHorizontalAlignment() == 
                                 AbstractPageDecoration.RIGHT)
                        {
                            footerRightChoice.select(
                            indexOfDecorationName(paging.getName()));
                        }
                    }
                }
            }
        }

        /**
         * Matches names ignoring case, so "url" finds index 2. An unknown or null name returns 0,
         * which is Blank.
         */
        private int indexOfDecorationName(String name)
        {
            int index = 0;
        
            for (int i = 0; i < decorationNames.length; i++)
            {
                if (decorationNames[i].equalsIgnoreCase(name))
                {
                    index = i;
                    break;
                }
            }
        
            return index;
        }
        
        /**
         * Writes every control on this panel into the format and then replaces the decorations
         * that the header and footer choices control.
         */
        private void applySettings()
        {
            int index;
        
            // Orientation is reset to portrait before the paper size is set and switched to
            // landscape only afterwards. This means setPageSize always runs while the format is in
            // portrait.
            pageFormat.setOrientation(PageFormat.PORTRAIT);

            index = paperSizeChoice.getSelectedIndex();

            pageFormat.setPageSize(index);

            if (landscapeCheckbox.getState())
                pageFormat.setOrientation(PageFormat.LANDSCAPE);

            if (shrinkCheckbox.getState())
            {
                pageFormat.setScaleToFitEnabled(true);
            }
            else
            {
                pageFormat.setScaleToFitEnabled(false);

                try
                {
                    // The field holds a percent, so "85" is stored as a scale of 0.85. Text that
                    // does not parse leaves the previous scale in place, and no scale is written
                    // at all while shrink-to-fit is on.
                    double scale = Double.valueOf(scaleField.getText());
                    pageFormat.setScale(scale/100);
                }
                catch (NumberFormatException e)
                {
                    // not a valid value so don't use it.
                }
            }

            // margin sides: 1 = top, 2 = left, 3 = bottom, 4 = right
            try
            {
                // Each margin is parsed in the unit currently shown and stored through that unit's
                // type. Sides are written in the order left, right, top, bottom, and one bad value
                // stops the rest. For example, if only the top text is invalid, left and right are
                // saved while top and bottom keep their old values.
                if (unitIndex == 0) // points
                {
                    double margin = Double.valueOf(leftMargin.getText());
                    pageFormat.setMargin(new PointUnit(margin), 2);

                    margin = Double.valueOf(rightMargin.getText());
                    pageFormat.setMargin(new PointUnit(margin), 4);

                    margin = Double.valueOf(topMargin.getText());
                    pageFormat.setMargin(new PointUnit(margin), 1);

                    margin = Double.valueOf(bottomMargin.getText());
                    pageFormat.setMargin(new PointUnit(margin), 3);
                }
                else if (unitIndex == 1) // mm
                {
                    double margin = Double.valueOf(leftMargin.getText());
                    pageFormat.setMargin(new MmUnit(margin), 2);
                
                    margin = Double.valueOf(rightMargin.getText());
                    pageFormat.setMargin(new MmUnit(margin), 4);  
                
                    margin = Double.valueOf(topMargin.getText());
                    pageFormat.setMargin(new MmUnit(margin), 1);
                
                    margin = Double.valueOf(bottomMargin.getText());
                    pageFormat.setMargin(new MmUnit(margin), 3);
                }
                else if (unitIndex == 2) // inch
                {
                    double margin = Double.valueOf(leftMargin.getText());
                    pageFormat.setMargin(new InchUnit(margin), 2);
                
                    margin = Double.valueOf(rightMargin.getText());
                    pageFormat.setMargin(new InchUnit(margin), 4); 
                
                    margin = Double.valueOf(topMargin.getText());
                    pageFormat.setMargin(new InchUnit(margin), 1);
                
                    margin = Double.valueOf(bottomMargin.getText());
                    pageFormat.setMargin(new InchUnit(margin), 3);
                }
            }
            catch (NumberFormatException e)
            {
                // not a valid value so don't use it.
            }

            // The header and footer font is always plain style. The size parse cannot fail,
            // because it reads an entry from the fixed fontSizes table.
            pageFormat.setHeaderFooterFont(
                new Font(fontNames[fontChoice.getSelectedIndex()], 
                Font.PLAIN, 
                Integer.parseInt(fontSizes[fontSizeChoice.getSelectedIndex()])));

            // Removes every AbstractPageDecoration whose name matches any table entry, ignoring
            // case; other decorations stay. The i-- step re-examines the slot that the next
            // element shifted into. For example, with [Title, X, URL], removing Title leaves X at
            // index 0, and i becomes -1 and then 0, so X is checked next.
            Vector decorations = pageFormat.getDecoration();

            for (int i = 0; i < decorations.size(); i++)
            {            
                if (decorations.elementAt(i) instanceof AbstractPageDecoration)
                {
                    AbstractPageDecoration decoration = 
                        (AbstractPageDecoration)decorations.elementAt(i);
                
                    for (int j = 0; j < decorationNames.length; j++)
                    {                        
                        if (decorationNames[j].equalsIgnoreCase(
                                decoration.getName()))                        
                        {                            
                            decorations.removeElementAt(i);
                            i--;
                            break;
                        }
                    }
                }
            }

            // Adds one decoration per position from the six choices: header left, centre and
            // right, then footer left, centre and right. Positions set to Blank add nothing.
            index = headerLeftChoice.getSelectedIndex();        
            addDecorations(AbstractPageDecoration.TOP, 
                           AbstractPageDecoration.LEFT, index);
        
            index = headerCenterChoice.getSelectedIndex();        
            addDecorations(AbstractPageDecoration.TOP, 
                           AbstractPageDecoration.CENTER, index);
        
            index = headerRightChoice.getSelectedIndex();        
            addDecorations(AbstractPageDecoration.TOP, 
                           AbstractPageDecoration.RIGHT, index);

            index = footerLeftChoice.getSelectedIndex();        
            addDecorations(AbstractPageDecoration.BOTTOM, 
                           AbstractPageDecoration.LEFT, index);
        
            index = footerCenterChoice.getSelectedIndex();        
            addDecorations(AbstractPageDecoration.BOTTOM, 
                           AbstractPageDecoration.CENTER, index);
        
            index = footerRightChoice.getSelectedIndex();        
            addDecorations(AbstractPageDecoration.BOTTOM, 
                           AbstractPageDecoration.RIGHT, index);
        }
    
        /**
         * The type is an index into decorationNames. Types 1 to 4 add Title, URL, Date/Time or
         * page-number decorations; 0, or any other value, adds nothing. The Title text comes from
         * titleViewport and the URL from viewport.
         */
        private void addDecorations(int vertical, int horizontal, int type)
        {      
            if (type == 1) // title
            {
                pageFormat.addDecoration(new StringPageDecoration("Title",
                    PageSetupDialog.documentTitle(titleViewport),
                    vertical, horizontal));
            }
            else if (type == 2) // url
            {
                pageFormat.addDecoration(new StringPageDecoration("URL",
                    viewport.getLocation(), vertical, horizontal));
            }
            else if (type == 3) // date/time
            {
                SimpleDateFormat dateFormat = 
                    new SimpleDateFormat("EEE, d MMM yyyy hh:mm:ss a");
                // The date and time are fixed at the moment of saving; refreshPageDecoration can
                // later replace them with a newer time.
                String dateTime = dateFormat.format(new Date());
                
                pageFormat.addDecoration(new StringPageDecoration("Date/Time",
                    dateTime, vertical, horizontal));
            }
            else if (type == 4) // page # of #
            {
                pageFormat.addDecoration(new PageNumberPageDecoration(
                    "Page # of #", vertical, horizontal));
            }
        }

        /**
         * Writes all controls into the format, then clears the changed flag.
         */
        public boolean save()
        {
            applySettings();

            setHasChanged(false);

            return false;
        }

        /**
         * Reloads every control from the format, which also resets unitIndex and the margin fields
         * to the stored values; it returns false in every case.
         */
        public boolean cancel()
        {
            loadSettings();

            return false;
        }

        /**
         * The shrink checkbox enables the scale field when unchecked and disables it when checked.
         * Portrait and landscape mark the panel as changed only when they differ from the format's
         * saved orientation, and every other control marks it changed.
         */
        public void itemStateChanged(ItemEvent e)
        {
            if (e.getSource() == shrinkCheckbox)
            {
                if (shrinkCheckbox.getState())
                {
                    scaleField.setEnabled(false);
                    setHasChanged(true);
                }
                else
                {
                    scaleField.setEnabled(true);        
                    setHasChanged(true);
                }
            }
        
            if (e.getSource() == portraitCheckbox)
            {
                if (pageFormat.getOrientation() != PageFormat.PORTRAIT)
                {
                    setHasChanged(true);
                }
            }
            else if (e.getSource() == landscapeCheckbox)
            {
                if (pageFormat.getOrientation() != PageFormat.LANDSCAPE)
                {
                    setHasChanged(true);
                }
            }
            else
            {
                setHasChanged(true);
            }
        }
    
        /**
         * Any edit to a margin field or the scale field marks the panel as changed.
         */
        public void textValueChanged(TextEvent e)
        {
            setHasChanged(true);
        }

        public void actionPerformed(ActionEvent event)
        {
            // does nothing
        }
        
        /**
         * Same placement helper as in the advanced panel, working on a sub-panel with the
         * constraints passed in.
         */
        private void addToPanel(Component component, Panel panel, 
                                GridBagConstraints c, 
                                int x, int y, int width, int height)
        {
            c.gridx = x;
            c.gridy = y;
            c.gridwidth = width;
            c.gridheight = height;
        
            panel.add(component, c);
        }
        
        /**
         * Adds a section to this panel using the shared layoutConstraints, changing only its cell
         * and span.
         */
        private void addToLayout(Component component, int x, int y, 
                                 int width, int height)
        {
            layoutConstraints.gridx = x;
            layoutConstraints.gridy = y;
            layoutConstraints.gridwidth = width;
            layoutConstraints.gridheight = height;
        
            add(component, layoutConstraints);
        }

    } // end class PageSettingsPanel
}
