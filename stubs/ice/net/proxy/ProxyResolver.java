// Stand-in for the engine's proxy lookup: the proxy a URL goes through.
package ice.net.proxy;

import java.net.URL;

public interface ProxyResolver {
	/** The proxy for url, or null to connect directly. */
	Proxy getProxy(URL url);
}
