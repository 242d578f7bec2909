/*
 * Shows SVG content in a Batik JSVGCanvas and reports Batik's loading and rendering events to the
 * browser as property changes and cursor changes. init must run first, because it builds the
 * canvas and attaches both listeners, and createComponent returns that same canvas. parse
 * publishes the location and title, then hands the URL to the canvas, which loads and renders it
 * and drives the listeners. dispose releases the canvas and nulls it, so later cursor updates are
 * skipped.
 */
package ice.pilots.svg.batik;

import ice.debug.Debug;
import ice.storm.ContentLoader;
import ice.storm.Pilot;

import java.awt.Component;
import java.awt.Cursor;
import java.io.IOException;

import javax.swing.SwingUtilities;

import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.swing.gvt.JGVTComponent;
import org.apache.batik.swing.svg.JSVGComponent;
import org.apache.batik.swing.svg.SVGDocumentLoaderAdapter;
import org.apache.batik.swing.svg.SVGDocumentLoaderEvent;

/**
 * Integrates the Apache Batik SVG viewer with the Ice browser.
 */
public class ThePilot extends Pilot {
    /**
     * Both cursors are shared by every instance and swapped by the loading and rendering
     * listeners.
     */
    private static final Cursor waitCursor    = new Cursor(Cursor.WAIT_CURSOR);
    private static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    
    protected JSVGCanvas  svgCanvas;
    /**
     * Set in parse and read by the loading listener to name the document in its messages.
     */
    protected String      currLocation;
    
    static {
    		// If Batik is missing, the RuntimeException makes initialization of this class fail,
    		// so the pilot cannot be used.
    		checkBatikPresent();
    }
    
    /* Sanity check ... is the Batik jar missing ???
     */
    private static final void checkBatikPresent()  throws RuntimeException {
        String criticalClass = "org.apache.batik.swing.JSVGCanvas";   //Arbitrary Batik class
        try {
        		Class.forName(criticalClass);
        } catch (ClassNotFoundException e) {
        		String msg = "Required class '" + criticalClass + "' not found. " +
        						"Required Batik SVG library jars may not be on the classpath - " +
        						"SVG Pilot disabled.";
        		Debug.trace(msg);
        		throw new RuntimeException(msg);
        }    	
    }

    public void init(String viewportName) {
    		super.init(viewportName);
 	    	 //JSVGCanvas == JComponent == Container ...
        svgCanvas = new JSVGCanvas();
        
        // Set the JSVGCanvas listeners.
        svgCanvas.addSVGDocumentLoaderListener(new SVGDocumentLoaderAdapter() {
            public void documentLoadingStarted(SVGDocumentLoaderEvent e) {
		        	firePropertyChange("statusLine", null, "Opening diagram " + currLocation + "...");
                setCanvasCursor(waitCursor);
            }
    
            public void documentLoadingCompleted(SVGDocumentLoaderEvent e) {
		        	// The wait cursor is not reset here; the rendering listener resets it once
		        	// rendering ends.
		        	firePropertyChange("contentLoading", null, "end");
		        	String newTitle = e.getSVGDocument().getTitle();
		        	// A null or empty SVG title is skipped, so the "Displaying ..." title set in
		        	// parse stays.
		        	if ( (newTitle != null) && (!newTitle.equals("")) ) {
		        		firePropertyChange("title", null, e.getSVGDocument().getTitle());
		        	}
            		}

            public void documentLoadingCancelled(SVGDocumentLoaderEvent e) {
                setCanvasCursor(defaultCursor);
            }

            public void documentLoadingFailed(SVGDocumentLoaderEvent e) {
                setCanvasCursor(defaultCursor);
                String msg = "Batik SVG Pilot failed to load " + currLocation;
                // Follows the same convention as parse: the old value carries the message, and the
                // new value is "error".
                firePropertyChange("contentLoading", msg, "error");
           }
        });
        
        svgCanvas.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
	        	public void gvtRenderingPrepare(GVTTreeRendererEvent e) {
	        		setCanvasCursor(waitCursor);
	        		firePropertyChange("statusLine", null, "Rendering...");
	        	}
	        	public void gvtRenderingCompleted(GVTTreeRendererEvent e) {
	        		setCanvasCursor(defaultCursor);
	        		firePropertyChange("statusLine", null, "Done");
	        	}
	        	public void gvtRenderingCancelled(GVTTreeRendererEvent e) {
	        		setCanvasCursor(defaultCursor);
	        		firePropertyChange("statusLine", null, "Cancelled");
	        	}
	        	public void gvtRenderingFailed(GVTTreeRendererEvent e) {
	        		setCanvasCursor(defaultCursor);
	        		firePropertyChange("statusLine", null, "Error");
	        	}
        });
    }
    
    /**
     * Called by the view to create this pilot's UI.  Returns a
     * Batik JSVGCanvas, which is an extended JComponent.
     */
    public Component createComponent() {
        // Returns null if init has not run.
        return svgCanvas;
    }
    
    /**
     * Left empty; a new setURI call in parse replaces the shown document.
     */
    public void clear(String location) {
    }
    
    public void parse(ContentLoader loader) throws IOException {
    		try {
	        	firePropertyChange("location", null, loader.getLocation());
		        firePropertyChange("title", null, "Displaying " + loader.getLocation());
    			// Assigned before setURI so the loading messages name this document.
    			currLocation = loader.getURL().toString();
    			svgCanvas.setURI(currLocation);
    	} catch (Exception e) {
    		String msg = "Batik SVG Pilot: Failed to load " + loader.getLocation();
		firePropertyChange("contentLoading", msg, "error");
    		if (Debug.ex) Debug.ex(e);
    		// Only the message is kept in the IOException; the original exception is just logged.
    		throw new IOException(msg);
    	}
    }

    /**
     * Releases the SVG canvas along with this pilot.
     */
    public void dispose() {
        // Nulling the canvas lets queued cursor updates detect disposal and skip.
        svgCanvas.dispose();
        svgCanvas = null;
        super.dispose();
    }

    //Sets the canvas cursor, always on the event dispatch thread.
    private void setCanvasCursor(final Cursor cursor) {
        // Swing components must be changed on the event dispatch thread, so calls from other
        // threads are queued onto it.
        if (SwingUtilities.isEventDispatchThread()) {
            svgCanvas.setCursor(cursor);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                // The pilot may have been disposed before this runs.
                public void run() { if (svgCanvas != null) svgCanvas.setCursor(cursor); }});
        }
    }
}
