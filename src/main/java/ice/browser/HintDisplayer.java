package ice.browser;

import ice.storm.Hint;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.util.net.URLResolver;

import java.util.Enumeration;
import java.util.Vector;

/**
 * HintDisplayer remembers which host and content type combinations
 * have already been reported, and displays hints for new ones.
 * 
 */
public class HintDisplayer{
	
	/**
	 * Key for the "already reported" list; two entries match only when both host and content type
	 * are equal, or both null.
	 */
	static class HostHistory{
		String host;
		String content;
	
		/**
		 * This overloads rather than overrides Object.equals, so it is reached only through a
		 * HostHistory-typed reference, as in isNew.
		 */
		boolean equals(HostHistory hh){
			if((host == null ? hh.host == null : host.equals(hh.host))
				&& (content == null ? hh.content == null : content.equals(hh.content))) return true;
			return false;
		}
		
		HostHistory(String h, String c){
			host = h;
			content = c;
		}
	}
	
	/**
	 * Created on the first call to isNew and kept for the life of the VM, so each host and content
	 * type pair is reported at most once per run.
	 */
	private static Vector history;
	
	/**
	 * Returns true and records the pair if it is not yet in the history. Returns false, adding
	 * nothing, if it is already there.
	 */
	private static boolean isNew(HostHistory hist){
		if(history != null){
			Enumeration e = history.elements();
			while(e.hasMoreElements()){
				HostHistory hh = (HostHistory)e.nextElement();
				if(hh.equals(hist)){
					return false;
				}
			}
			//we get here if hist was not found in the history
			history.addElement(hist);
			return true;
		}else{
			history = new Vector();
			history.addElement(hist);
			return true;
		}
	}

	/**
	 * Shows an alert only for a host and content type pair not seen before. Later hints for the
	 * same pair are silently dropped.
	 */
	public static void display(Hint hint, StormBase ib, Viewport vp){	
		String loc = hint.getLocation();
		String host = URLResolver.getHost(loc);
		HostHistory hist = new HostHistory(host, hint.getContentType());
		if(isNew(hist)){
			String msg = "A problem has occured with the following content:\n\n";
			msg += check("Description",hint.getCustomDescription());
			msg += check("Location",loc);
			msg += check("Content type",hint.getContentType());
			msg += check("File",URLResolver.getPath(loc));
			msg += "\nThis information will not be displayed again for this host.";
			msg += "\nPlease click 'OK' to continue.";
			ib.getScripterCallback().scriptAlert(vp,msg);
		}
	}
	
	/**
	 * Null or empty values give an empty string, so that field's line is left out of the message.
	 */
	private static String check(String field, String value){
		String ret = "";
		if(value != null && !value.equals("")) {
			ret = field+": "+value+"\n";
		}
		return ret;
	}

}
