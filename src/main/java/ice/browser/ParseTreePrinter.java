/*
 * Writes an indented dump of the HTML element tree of each top-level page once it finishes
 * loading. propertyChange watches viewport events, keeps the loaded document and starts a thread
 * on run. run writes a header and then walks the elements recursively into the single output
 * stream opened at construction.
 */
package ice.browser;

import ice.debug.Debug;
import ice.pilots.html4.DDocument;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.DTextNode;
import ice.pilots.html4.ThePilot;
import ice.storm.Pilot;
import ice.storm.Viewport;
import ice.util.Defs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;

/**
 * Prints parse tree when requested
 */

public class ParseTreePrinter
    implements Runnable, PropertyChangeListener
{
    private OutputStream output;
    private DDocument document;

    /**
     * A null name writes ice_output.txt in the user.dir directory; if the file cannot be opened,
     * output stays null and run writes nothing.
     */
    ParseTreePrinter(String logFileName) {
	try {
            if(logFileName == null) {
                File dir = new File(Defs.sysProperty("user.dir"));
		    output = new FileOutputStream(new File(dir, "ice_output.txt"));
            } else {
		    output = new FileOutputStream(logFileName);
            }
	} catch (Exception e) {
	    if (Debug.ex) Debug.ex(e);
	    if (Debug.trace) Debug.trace("Cannot create file for parse tree output...aborting");
	    output = null;
	}
    }

    public void propertyChange(PropertyChangeEvent ev) {
	Viewport vp = (Viewport)ev.getSource();
	// Frames and other child viewports are skipped.
	if(vp.getParent() != null) return; // Only detect top level parse trees

	String name = ev.getPropertyName();
	Object  val = ev.getNewValue();
	if(name.equals("contentLoading") && val instanceof String && val.equals("end")) {
	    Pilot pilot = vp.getPilot();
	    if(pilot instanceof ThePilot) {
		// The document field is replaced on each finished load, and each load starts its own
		// printing thread.
		document = (DDocument)((ThePilot)pilot).getDocument();
		    new Thread(this).start();
	    }
	}
    }

    public void run() {
	if(output != null) {
	    DElement el = (DElement) document.getDocumentElement();
	    writeLine("",false);
            writeLine("******************",false);
            writeLine("Document source is " + document.getURL(),false);
            writeLine("******************",false);
            writeLine("",false);
	    printElement(el,0);
	}
    }

    /**
     * Tag lines are uppercased as a whole, attribute values included; write errors are ignored.
     */
    private void writeLine(String line, boolean useCaps) {
	if(useCaps) {
	    line = line.toUpperCase();
	}
	try {
	    output.write((line + "\n").getBytes());
	} catch(Exception e) {}
    }

    private void printElement(DElement elem, int level) {
	StringBuffer sbTab = new StringBuffer();
	// Two spaces per level, so depth 2 is indented by four spaces.
	for(int i=0; i < level; i++) {
	    sbTab.append("  ");
	}
	String tab = sbTab.toString();
	String tagName = elem.getNodeName();
	String attrs = "";
	NamedNodeMap nnm = elem.getAttributes();
	for(int i=0; i < nnm.getLength(); i++) {
	    Attr attr = (Attr)nnm.item(i);
	    attrs += (" " + attr.getName() + "=\"" +  attr.getValue() + "\"");
	}
	writeLine(tab + "<" + tagName + attrs + ">",true);
	DNode childNode = (DNode)elem.getFirstChild();
	while(childNode != null) {
	    // Elements recurse one level deeper and text nodes are written at the child indent; other
	    // node kinds are skipped.
	    if(childNode instanceof DElement) {
		printElement((DElement)childNode, level + 1);
	    } else if(childNode instanceof DTextNode) {
	    writeLine(tab + "  " + childNode,false);
	    }
	    childNode = (DNode)childNode.getNextSibling();
	}
	writeLine(tab + "</" + tagName + ">",true);
    }
}
