package ice.setup.net;

import ice.net.Authentication;
import ice.net.AuthenticationEvent;
import ice.net.AuthenticationListener;
import ice.net.AuthenticationManager;
import ice.net.Cache;
import ice.net.CacheManager;
import ice.net.CookieManager;
import ice.net.HttpURLConnection;
import ice.net.MemoryCache;
import ice.net.proxy.ProxyManager;
import ice.util.io.DataStorage;
import ice.util.net.URLStreamHandlerFactory;

/**
 * Each manager is installed only when none is registered yet. Repeated init calls, or managers a
 * caller installed earlier, are left in place.
 */
public class SetupHTTP {

	/**
	 * Setup HTTP client
	 * 
	 * @param dataStorage The data storage (not used here)
	 */
	public static void init(DataStorage dataStorage) {
		// Register the stream handler for URLs that start with "http":
		URLStreamHandlerFactory.addStreamHandler("http", "ice.net.HttpURLStreamHandler");

		// Define a default cache:
		if (null == HttpURLConnection.getCacheManager()) {
			CacheManager cacheManager = new CacheManager();
			HttpURLConnection.setCacheManager(cacheManager);
			Cache cache = new MemoryCache();
			cache.setMaxSize(500000L);
			cacheManager.addCache(cache);
			cacheManager.useCache(true);
		}

		// Setup cookies
		if (null == HttpURLConnection.getGlobalCookieManager()) {
			HttpURLConnection.setGlobalCookieManager(new CookieManager());
		}

		// Setup the authentication manager:
		if (null == HttpURLConnection.getAuthenticationManager()) {
			AuthenticationManager auMgr = new AuthenticationManager();
			auMgr.addAuthenticationListener(new AuthenticationListener() {
				public void onAuthenticationEvent(AuthenticationEvent e) {
					// The listener runs the modal dialog on the thread that delivers the event.
					// That thread waits until the user answers.
					onAuthenticationEventImpl(e);
				}
			});
			HttpURLConnection.setAuthenticationManager(auMgr);
		}

		// Setup the Proxy manager
		if (null == HttpURLConnection.getProxyManager()) {
			ProxyManager proxyManager = new ProxyManager();
			proxyManager.setProxyUse(true);
			HttpURLConnection.setProxyManager(proxyManager);
		}
	}

	/** Pop up a window to get authentication */
	static void onAuthenticationEventImpl(AuthenticationEvent ae) {
		Authentication authentication = ae.getAuthentication();
		// This blocks until OK or Cancel. The answer is written into the event's Authentication
		// rather than returned.
		new AuthDialog(authentication).run();
	}

}
