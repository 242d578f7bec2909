/*
 * Prints a viewport through the AWT PrintJob API with job and page attributes, supporting page
 * ranges, copies and printing only the active selection. The constructor snapshots the zoom and
 * the viewport tree. print first counts pages with countPages so the dialog can offer the full
 * range, converts the StormPageFormat to PageAttributes and back around the dialog, then sends the
 * requested range through printViewport. In frame print format 1 the range runs across the
 * subframes in order, and printViewport's lastPageCount shifts the start into the next subframe.
 * Zoom is changed and restored at the end, even when the dialog is cancelled.
 */
package ice.ri.common.print.jdk13;

import ice.pilots.html4.ThePilot;
import ice.ri.common.print.PrintHelper;
import ice.ri.common.print.PrintUtilities;
import ice.ri.common.print.awt.PageSetupDialog;
import ice.storm.Pilot;
import ice.storm.StormPrinter;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;
import ice.storm.print.jdk12.PageAttributesConverter;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.JobAttributes;
import java.awt.PageAttributes;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.util.Vector;

public class PrintHelper13 implements PrintHelper {

    private Viewport viewport;
    private int zoom;
    private boolean frameset;
    /**
     * Viewport tree collected once at construction; every loop over it starts at index 1, and
     * print empties it when a job finishes.
     */
    private Vector frameViewports;
    private StormPageFormat pageFormat;
    private JobAttributes jobAttributes;
    /**
     * Page count of the viewport most recently formatted by printViewport, kept so the frame loop
     * in print can tell how many pages a subframe held when nothing was printed from it.
     */
    private int lastPageCount;

    public PrintHelper13(Viewport viewport, StormPageFormat in_pageFormat) {
        this(viewport, in_pageFormat, null);
    }

    public PrintHelper13(Viewport viewport, StormPageFormat in_pageFormat, JobAttributes in_jobAttributes) {
        this.pageFormat = in_pageFormat;
        this.viewport = viewport;

        zoom = this.viewport.getZoom();
        frameViewports = new Vector(4, 2);
        this.viewport.getViewAndAllChildren(frameViewports);
        frameset = PrintUtilities.isFrameset(this.viewport);

        jobAttributes = in_jobAttributes;
    }

    public void print(Frame parent) {
        PageAttributes pageAttributes = new PageAttributes();
        PageAttributes convertedAttributes = PageAttributesConverter.stormPageFormatConverter(pageFormat, pageAttributes);

        // Counted before the dialog, using the current pageFormat, so the offered range covers
        // every page.
        int totalpages = countPages();

        if (jobAttributes == null) {
            jobAttributes = new JobAttributes();
            jobAttributes.setDialog(JobAttributes.DialogType.NATIVE);
        }
        // Replaces any range already set in caller-supplied attributes. A range needs one page at
        // least, even where there is nothing to print.
        jobAttributes.setPageRanges(new int [] [] {{1, Math.max(1, totalpages)}});

        PrintJob printJob = Toolkit.getDefaultToolkit().getPrintJob(parent, "Print", jobAttributes, convertedAttributes);
        if (printJob != null) {
            // because of copy the output into the pageFormat
            pageFormat = PageAttributesConverter.pageAttributesConverter(convertedAttributes, pageFormat);
            int nCopies = jobAttributes.getCopies();
            int nFrom, nTo;

            JobAttributes.DefaultSelectionType defaultSelectionType = jobAttributes.getDefaultSelection();

            nFrom = 1;
            nTo = totalpages;

            // Only the first range is honoured; any other selection type prints pages 1 to
            // totalpages.
            if (defaultSelectionType == JobAttributes.DefaultSelectionType.RANGE) {
                int [][] ranges = jobAttributes.getPageRanges();
                nFrom = ranges[0][0];
                nTo = ranges[0][1];
            } else if (defaultSelectionType == JobAttributes.DefaultSelectionType.SELECTION) {
                // Selection mode is recorded on the shared pageFormat and cleared again after the
                // job.
                pageFormat.setPrintSelected(true);
            }

            int totalCopies;

            for (totalCopies = 0; totalCopies < nCopies; totalCopies++) {
                // The frameset format-1 path repeats once per copy, while the other path leaves
                // the loop through break after a single pass.
                if ((true == frameset) && (pageFormat.getFramePrintFormat() != 3)) {
                    // frame print format 1: each subframe is printed on its own
                    if ((true == frameset) && (pageFormat.getFramePrintFormat() == 1)) {
                        int frames = frameViewports.size();
                        int printedPages = 0;
                        int localFrom = nFrom;
                        int countPg = nTo - nFrom;
                        countPg++;   // countPg is the correct value now
                        if (frames > 1) {
                            // localFrom is the start page relative to the current subframe and
                            // countPg the pages still owed. For range 3..5 over subframes of 2 and
                            // 4 pages, the first prints nothing (3 > 2), so localFrom becomes 3 -
                            // 2 = 1. The second prints pages 1..3, countPg drops to 0 and the loop
                            // stops.
                            for (int f = 1; (f < frames) && ( countPg > 0); f++) {
                                Viewport subframe = (Viewport) frameViewports.elementAt(f);
                                // In selection mode only the active subframe with a selection
                                // prints, and skipped subframes do not shift localFrom.
                                if ((pageFormat.isPrintSelected() == false) || (isActiveAndSelected(subframe) == true)) {
                                    printedPages = printViewport(printJob, (Viewport) frameViewports.elementAt(f), localFrom, localFrom + countPg - 1);
                                    countPg -= printedPages;
                                    if (printedPages == 0) {
                                        localFrom -= lastPageCount;
                                    } else {
                                        // Once some pages were printed, the rest of the range
                                        // continues at the first page of the next subframe.
                                        localFrom = 1;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (pageFormat.isPrintSelected() == false) {
                        printViewport(printJob, viewport, nFrom, nTo);
                    } else if (!frameset) {
                        if (hasActiveSelection(viewport)) {
                            printViewport(printJob, viewport, nFrom, nTo);
                        }
                    } else {
                        // This is null when the active viewport is not a subframe;
                        // hasActiveSelection then returns false and nothing prints.
                        Viewport itViewport = activeFrameViewport(viewport);
                        if (hasActiveSelection(itViewport)) {
                            printViewport(printJob, itViewport, nFrom, nTo);
                        }
                    }
                    break;
                }
            }
            frameViewports.removeAllElements();
            // Cleared so a later job using the same pageFormat does not print only the selection.
            pageFormat.setPrintSelected(false);
            printJob.finalize();
        }

        // reformat the pages
        int tmpZoom = zoom - 1;
        // Runs even when the dialog was cancelled. Zoom 1 detours to 2 and any other zoom to zoom
        // - 1 before the original value is set again.
        viewport.setZoom(tmpZoom > 0 ? tmpZoom : (zoom + 1));
        viewport.setZoom(zoom);
    }

    /**
     * activeFrameViewport - returns the active viewport if it is
     * one of the subframes, otherwise null
     *
     * @param viewport
     * @return Viewport - that will be active
     */
    private Viewport activeFrameViewport(Viewport viewport) {
        Viewport rv = null;
        Viewport active = viewport.getPilot().getStorm().getActiveViewport();
        if (active != null) {
            // Only entries from index 1 on are compared, so the entry at index 0 is never
            // returned.
            for (int f = 1; f < frameViewports.size(); f++) {
                Viewport subframe = (Viewport) frameViewports.elementAt(f);
                if (active == subframe) {
                    return active;
                }
            }
        }
        return rv;
    }

    /**
     * Sums page counts over the subframes in frame print format 1, or counts the whole viewport
     * when it is not a frameset or uses format 3; any other frameset format yields 0.
     */
    private int countPages() {
        int pages = 0;
        Viewport subframe;
        if ((true == frameset) && (pageFormat.getFramePrintFormat() == 1)) {
            int frames = frameViewports.size();

            for (int f = 1; f < frames; f++) {
                subframe = (Viewport) frameViewports.elementAt(f);

                StormPrinter printer = subframe.getPilot().createPrinter();
                if (printer != null) {
                    // Scale depends on each printer's width, so it is set before that printer's
                    // page count is read.
                    PrintUtilities.adjustScale(pageFormat, printer.getDimension().width);
                    printer.setStormPageFormat(pageFormat);
                    pages += printer.getPageCount();
                    printer.dispose();
                }
            }
        } else if ((false == frameset) || (pageFormat.getFramePrintFormat() == 3)) {
            StormPrinter printer = viewport.getPilot().createPrinter();
            if (printer != null) {
                PrintUtilities.adjustScale(pageFormat, printer.getDimension().width);
                printer.setStormPageFormat(pageFormat);
                pages += printer.getPageCount();
                printer.dispose();
            }
        }
        return pages;
    }

    private boolean hasActiveSelection(Viewport viewport) {
        boolean rv = false;
        if (viewport != null) {
            Pilot p = viewport.getPilot();
            // Only ThePilot can report a selection; any other pilot counts as having none.
            if (p instanceof ThePilot) {
                rv = ((ThePilot) p).isSelectionActive();
            }
        }
        return rv;
    }

    /**
     * True only when this viewport is the storm's active viewport and its ThePilot has a
     * selection.
     */
    private boolean isActiveAndSelected(Viewport viewport) {
        boolean rv = false;
        Pilot p = viewport.getPilot();
        if (p instanceof ThePilot) {
            Viewport active = p.getStorm().getActiveViewport();

            if ((active != null) && (active == viewport)) {
                rv = ((ThePilot) p).isSelectionActive();
            }
        }
        return rv;

    }

    /**
     * nFrom and nTo are 1-based and inclusive. Pages past the printer's count are dropped without
     * error, and the return value counts only pages actually printed.
     */
    private int printViewport(PrintJob printJob, Viewport viewport, int nFrom, int nTo) {
        int printedPages = 0;
        
        // Zero, negative or reversed ranges print nothing and leave lastPageCount unchanged.
        if ((printJob == null) || (viewport == null) || (nFrom <= 0) || (nTo <= 0) || (nFrom > nTo)) {
            return printedPages;
        }
        
        StormPrinter printer = viewport.getPilot().createPrinter();
        // As in countPages, a null printer adds nothing.
        if (printer == null) {
            return printedPages;
        }
        PageSetupDialog.refreshPageDecoration(viewport, pageFormat);

        PrintUtilities.adjustScale(pageFormat, printer.getDimension().width);
        printer.setStormPageFormat(pageFormat);

        // Stored for print's frame loop, which subtracts it from localFrom when this viewport
        // printed nothing.
        lastPageCount = printer.getPageCount();
        
        for (int page = nFrom; (page <= nTo) && (page <= lastPageCount); page++) {
            Graphics g = printJob.getGraphics();
            // A null Graphics is skipped and does not count as a printed page.
            if (g != null) {
                // Converts the 1-based page number to the printer's 0-based index.
                printer.printPage(g, page - 1);
                // Disposing the graphics finishes the page.
                g.dispose();
                printedPages++;
            }
        }
        
        printer.dispose();
        return printedPages;
    }
}
