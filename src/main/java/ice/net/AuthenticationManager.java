package ice.net;

import ice.util.net.HeaderMap;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
	Answers the Basic challenges of servers (WWW-Authenticate) and proxies
	(Proxy-Authenticate): it keeps the credentials per host, port and
	realm, and asks its listeners for new ones.
*/
public class AuthenticationManager {
	private Vector listeners = new Vector();
	private Hashtable authentications = new Hashtable();

	public void addAuthenticationListener(AuthenticationListener listener) {
		listeners.addElement(listener);
	}

	/**
		Returns the credentials for the first Basic challenge in headers:
		those kept for its realm unless they are the ones that failed,
		otherwise new ones from the listeners. Returns null when there is
		no Basic challenge.
	*/
	public synchronized Authentication extractAuthentication(URL url, Authentication failed, HeaderMap.Header[] headers) {
		for (int i = 0; i < headers.length; i++) {
			String name = headers[i].getName();
			String value = headers[i].getValue();
			boolean proxy = name.equalsIgnoreCase("Proxy-Authenticate");
			if (!proxy && !name.equalsIgnoreCase("WWW-Authenticate")) continue;
			if (!value.regionMatches(true, 0, "Basic", 0, 5)) continue;
			int start = value.indexOf("realm=\"");
			String realm = start < 0 ? "" : value.substring(start + 7, value.indexOf('"', start + 7));
			int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
			String key = (proxy ? "proxy " : "") + url.getHost() + ":" + port + " " + realm;
			Authentication authentication = (Authentication)authentications.get(key);
			if (authentication != null && authentication != failed) return authentication;
			authentication = new Authentication(key, proxy);
			authentication.inProgress = true;
			for (int j = 0; j < listeners.size() && !authentication.giveUp(); j++) {
				((AuthenticationListener)listeners.elementAt(j)).onAuthenticationEvent(new AuthenticationEvent(this, authentication));
			}
			authentication.inProgress = false;
			if (listeners.isEmpty()) authentication.setGiveUp(true);
			if (!authentication.giveUp()) {
				authentications.put(key, authentication);
				authentication.kept = true;
			}
			return authentication;
		}
		return null;
	}

	public synchronized void removeAuthentication(Authentication authentication) {
		if (authentications.get(authentication.getKey()) == authentication) {
			authentications.remove(authentication.getKey());
		}
		authentication.kept = false;
	}

	/** Forgets credentials that a server refused. */
	public void removeBadAuthentication(Authentication authentication) {
		removeAuthentication(authentication);
	}
}
