/*
 * Prints a viewport through the AWT PrintJob API. print asks the toolkit for a job and copies the
 * chosen page size and orientation into the caller's StormPageFormat. It then renders pages
 * through StormPrinter objects and printPages. A frameset in frame print format 1 gets one printer
 * per subframe, while a non-frameset page or format 3 gets one printer for the whole viewport.
 * After the job ends, the zoom is changed and restored so the view lays itself out again.
 */
package ice.ri.common.print.jdk11;

import ice.ri.common.print.PrintHelper;
import ice.ri.common.print.PrintUtilities;
import ice.ri.common.print.awt.PageSetupDialog;
import ice.storm.StormPrinter;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;
import ice.util.unit.PointUnit;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.util.Vector;

public class PrintHelper11 implements PrintHelper {

    private Viewport viewport;
    private boolean frameset;
    /**
     * Zoom captured at construction, which print restores once the job has ended.
     */
    private int zoom;
    /**
     * The caller's format object, which print changes in place (orientation, page size, scale) for
     * every job.
     */
    private StormPageFormat pageFormat;

    public PrintHelper11(Viewport viewport, StormPageFormat stormPageFormat) {
        this.pageFormat = stormPageFormat;

        this.viewport = viewport;
        zoom = viewport.getZoom();
        frameset = PrintUtilities.isFrameset(this.viewport);
    }

    public void print(Frame parent) {
        // Toolkit returns null when the user cancels the dialog; nothing is printed then and the
        // zoom is left untouched.
        PrintJob job = Toolkit.getDefaultToolkit().getPrintJob(parent, "ICEBrowser", null);
        if (null != job) {
            Dimension pageSize = job.getPageDimension();

            pageFormat.setOrientation(pageSize);
            pageFormat.setPageSize(new PointUnit(pageSize.getSize().width), new PointUnit(pageSize.getSize().height));

            if ((true == frameset) && (pageFormat.getFramePrintFormat() != 3)) {
                // frame print format 1: each subframe is printed on its own
                if ((true == frameset) && (pageFormat.getFramePrintFormat() == 1)) {
                    Vector subframes = new Vector(4, 2);
                    viewport.getViewAndAllChildren(subframes);
                    int frames = subframes.size();
                    Viewport subframe;
                    StormPrinter printer;
                    // The loop starts at 1, so the first entry collected by getViewAndAllChildren
                    // is skipped and only the entries after it are printed.
                    for (int f = 1; f < frames; f++) {
                        subframe = (ice.storm.Viewport) subframes.elementAt(f);
                        printer = subframe.getPilot().createPrinter();
                        PrintUtilities.adjustScale(pageFormat, printer.getDimension().width);
                        PageSetupDialog.refreshPageDecoration(subframe, pageFormat);
                        printer.setStormPageFormat(pageFormat);
                        printPages(printer, job);
                        printer.dispose();
                    }
                    subframes.removeAllElements();
                }
            } else {
                StormPrinter printer = viewport.getPilot().createPrinter();
                PageSetupDialog.refreshPageDecoration(viewport, pageFormat);
                PrintUtilities.adjustScale(pageFormat, printer.getDimension().width);
                printer.setStormPageFormat(pageFormat);
                printPages(printer, job);
                printer.dispose();
            }
            job.end();
            // reformat the pages
            int tmpZoom = zoom - 1;
            // Zoom 1 gives 0, which is not positive, so the detour goes to 2; any other zoom
            // detours to zoom - 1 before the original value is set again.
            viewport.setZoom(tmpZoom > 0 ? tmpZoom : (zoom + 1));
            viewport.setZoom(zoom);
        }
    }

    /**
     * Prints every page of the printer in order, using 0-based indexes, each on a fresh Graphics
     * from the job; AWT sends the page when that Graphics is disposed.
     */
    private void printPages(StormPrinter printer, PrintJob job) {
        int page;
        int pages = printer.getPageCount();
        for (page = 0; page < pages; page++) {
            Graphics g = job.getGraphics();
            printer.printPage(g, page);
            g.dispose();
        }
    }
}
