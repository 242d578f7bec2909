/*
 * Shows a DOMWindow as this pilot's component and gives it the root element of a document held by
 * another viewport. createComponent must run before parse, which records the loaded URL and asks
 * the window to build its nodes. getRootNode returns null when the other viewport's pilot is not
 * the HTML pilot.
 */
package ice.pilots.domviewer;

import ice.pilots.html4.ThePilot;
import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.storm.Viewport;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JavaPilot extends Pilot {
  DOMWindow the_window = null;
  URL           loc = null;


  public Component createComponent() {
    the_window = new DOMWindow(this);
    return the_window;
  }
                                                                                                                                    
  public void parse(ContentLoader loader) throws IOException {
    loc = loader.getURL();
    the_window.createNodes();
    firePropertyChange("location", null, loader.getLocation());
  }

  // The viewport name follows a 4- or 6-character scheme prefix in the location.
  Viewport get_other_view() {
    String loc_str = loc.toString();
    // For "dom:main", index 3 is ':' and the name is "main"; otherwise the first six characters
    // are dropped.
    String vp = loc_str.charAt(3)==':'?loc_str.substring(4):loc_str.substring(6);
    return getStorm().findViewportByName(vp);
  }

  Element getRootNode() {
    Viewport other_view = get_other_view();
    Pilot p = other_view.getPilot();
    if( p instanceof ThePilot) {
      Document doc = ((ThePilot) p).getDocument();
      return doc.getDocumentElement();
    } else return null;
  }
}
