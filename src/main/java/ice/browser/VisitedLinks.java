/*
 * Records each location a viewport starts loading. When a load ends, it marks the HTML document's
 * anchors whose href equals a recorded location as visited and refreshes the view if any were
 * marked. Locations stay recorded until clearLinks is called.
 */
package ice.browser;

import ice.pilots.html4.DAnchorElement;
import ice.pilots.html4.DDocument;
import ice.pilots.html4.ThePilot;
import ice.storm.ContentLoader;
import ice.storm.Viewport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import org.w3c.dom.html.HTMLCollection;

public class VisitedLinks implements PropertyChangeListener {
	
	/**
	 * Keyed by loader location; only the presence of a key is read.
	 */
	private Hashtable visitedLinks = new Hashtable();
	
	public void propertyChange(PropertyChangeEvent pe) {
		Viewport vp = (Viewport)pe.getSource();
		
		if (pe.getPropertyName().equals("contentLoading")) {
			String alternateStatus = (String)pe.getNewValue();
			if (alternateStatus.equals("request")) {
				String href = ((ContentLoader)pe.getOldValue()).getLocation();
				if (href != null) {
					visitedLinks.put(href, "visited");
				}
			} else if (alternateStatus.equals("end")) {
				markVisitedLinks(vp);
			}
		}
	}
	
	public void clearLinks() {
		visitedLinks.clear();
	}
	
	private void markVisitedLinks(Viewport vp) {
		if (vp.getPilot() instanceof ThePilot) {
			boolean changed = false;
			ThePilot pilot = (ThePilot)vp.getPilot();
			HTMLCollection links = ((DDocument)pilot.getDocument()).getLinks();
			if (links == null) {
				return;
			}
			for (int i = 0; i < links.getLength(); i++) {
				if (links.item(i) instanceof DAnchorElement) {
					DAnchorElement ae = (DAnchorElement)links.item(i);
					// Matching is exact string equality between the anchor's href and a recorded
					// location.
					if (visitedLinks.containsKey(ae.getHref())) {
						changed = true;
						ae.setVisited(true);
					}
				}
			}
			// only refresh when at least one link was marked
			if (changed) {
				pilot.refresh();
			}
		}
	}
}
