package ice.pilots.mathml;

import ice.debug.Debug;
import ice.storm.ContentLoader;
import ice.storm.LPilot;
import ice.storm.Pilot;

import java.awt.Component;
import java.awt.Graphics;
import java.io.IOException;
import java.io.InputStream;

import webeq.app.Equation;
import webeq.app.Handler;
import webeq.app.PEquation;
import webeq.fonts.FontBroker;
import webeq.parser.Parser;
import webeq.util.ErrorHandler;

/**
 * Uses WebEq to display a MathML MathEquation.
 */
public class ThePilot extends LPilot {

    private        PEquation     equation = null;
    private        Handler       handler = new Handler();
    private        ErrorHandler  errorHandler = new ErrorHandler();

    private        String        baseUri = null;
    private        String        parserName = "mathml";
    private        int           pointSize = 10;
    private        int           width = 0;
    private        int           height = 0;

    static {
        // If either check or font setup throws here, the class fails to initialize and this pilot
        // cannot be created.
        checkWebEqPresent();
        // Initialize fonts
        FontBroker.initialize(true);        
    }
    
    /* Sanity check ... is the WebEq jar missing ...
     */
    private static final void checkWebEqPresent()  throws RuntimeException {
        String criticalClass = "webeq.app.PEquation";   //Arbitrary WebEq class
        try {
        	// Loading the class by name is enough to prove the library is on the classpath.
        	Class.forName(criticalClass);
        } catch (ClassNotFoundException e) {
        		String msg = "Required class '" + criticalClass + "' not found. " +
        						"Required WebEq library jar may not be on the classpath - " +
        						"MathML Pilot disabled.";
        		Debug.trace(msg);
        		throw new RuntimeException(msg);
        }    	
    }

    public void parse(ContentLoader loader) throws IOException {
	
		handler.setParameters(getViewportContainer(), null);
        equation = new PEquation(handler);
        equation.initBG();
        
        equation.setSize(handler.size().width,handler.size().height);

        // Set default point size
        pointSize = 18;
        // Overrides the field default of 10; the equation is given one more than the stored size,
        // 19.
        equation.setPointSize(pointSize+1);
        equation.use_controls = false; 
        

        try {
            // The parser class name repeats parserName, so "mathml" gives
            // webeq.parser.mathml.mathml.
            Parser p = (Parser) Class.forName("webeq.parser."+parserName+"."+
                parserName).newInstance();
            p.init(handler);
            p.parse(readStream(loader.getInputStream()), baseUri, 
                    equation.root, errorHandler);
        	layoutEquation();

        	//Force repaint from the parent viewport
        	getPilotViewport().getParent().getPilot().refresh();
        	
        } catch (Exception e) {
    		if (Debug.ex) Debug.ex(e);
        	// With equation null, paint draws nothing; width and height keep their earlier values.
        	equation = null;
        }
    }
    
    private  void layoutEquation() {
    	/* The layout is computed here once so that paint does not have to */
        try {
            equation.root.layout();
            // The width adds 2 to the laid-out width, while the height is used as is.
            width = equation.root.getWidth()+2;
    		height = equation.root.getHeight(); 
            equation.setSize(width,height);
            equation.directRedraw();   //synchronous repaint
    		
        } catch (Exception e) {
    		if (Debug.ex) Debug.ex(e);
        	equation = null;
        }
	}

    /**
     * To work properly, LPilot must supply the length of 
     * the contents to be displayed.  This information
     * determines whether panning scrollbars are needed.
     */
    public int getWidth()   { 
    	return width;
    } 
    
    public int getHeight() {
    	return height;
    }

    /**
     * Method called by Pilot for painting myself to the view.
     * SHOULD NOT DO ANY 'HEAVY DUTY' CALCULATIONS like 
     * layout() - Super slow...
     */
    public void paint(Graphics g) {
		// Nothing is drawn until parse has succeeded and the equation holds an image.
		if (equation != null && equation.getImage() != null)
		    equation.paint(g);
    }

    private final String readStream( InputStream in ) throws IOException {
        byte[] buf = new byte[2048];
        int pos = 0;
        // Reading stops when read returns 0 or -1.
        for( int count = in.read(buf,pos,buf.length-pos); 
                count>0; count = in.read(buf,pos,buf.length-pos) ) {
            pos += count;
            // The buffer doubles when full (2048, then 4096), so the next read always has room.
            if( pos == buf.length ) {
                byte[] nbuf = new byte[buf.length*2];
                System.arraycopy( buf, 0, nbuf, 0, buf.length );
                buf = nbuf;
            }
        }
        // This closes the loader's stream as well.
        in.close();
        // MathML is XML, whose default encoding is UTF-8.
        return new String(buf, 0, pos, "UTF-8");
    }
}
