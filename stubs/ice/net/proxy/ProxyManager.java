// Stand-in for the engine's proxy manager: proxies from the http.proxyHost/http.proxyPort and
// https.proxyHost/https.proxyPort settings.
package ice.net.proxy;

import ice.util.Defs;

import java.net.URL;
import java.util.Hashtable;

public class ProxyManager implements ProxyResolver {
	private boolean proxyUse;
	private Hashtable proxies = new Hashtable();

	public void setProxyUse(boolean proxyUse) {
		this.proxyUse = proxyUse;
	}

	public Proxy getProxy(URL url) {
		String protocol = url.getProtocol();
		String host = Defs.sysProperty(protocol + ".proxyHost");
		if (!proxyUse || host == null || host.length() == 0) return null;
		int port = Integer.parseInt(Defs.sysProperty(protocol + ".proxyPort", "https".equals(protocol) ? "443" : "80"));
		String key = protocol + ":" + host + ":" + port;
		Proxy proxy = (Proxy)proxies.get(key);
		if (proxy == null) proxies.put(key, proxy = new Proxy("http", host, port));
		return proxy;
	}
}
