package ice.net;

import ice.util.Defs;

import java.util.Vector;

/**
	Holds the caches that connections read fresh responses from and
	submit new ones to. New responses go to the first cache; an object
	that a cache drops is offered to the cache after it.
	The expiration buffer (seconds, property ice.net.cacheExpirationBuffer)
	keeps objects fresh that much longer.
*/
public class CacheManager {
	private Vector caches = new Vector();
	private boolean useCache;

	public void addCache(Cache cache) {
		cache.setManager(this);
		caches.addElement(cache);
	}

	public void useCache(boolean useCache) {
		this.useCache = useCache;
	}

	public long getCacheExpirationBuffer() {
		return Long.parseLong(Defs.sysProperty("ice.net.cacheExpirationBuffer", "0"));
	}

	public boolean isExpired(CachedObject object) {
		return !CachedObject.isFresh(object.getAge(), object.getDate(), object.getRequestTime(),
			object.getResponse().getResponseTime(), object.getMaxAge(), object.getExpires(),
			object.getLastModified(), getCacheExpirationBuffer() * 1000);
	}

	/** The fresh object held for url in the first cache that has one, or null. */
	public synchronized CachedObject get(String url) {
		for (int i = 0; useCache && i < caches.size(); i++) {
			CachedObject object = ((Cache)caches.elementAt(i)).get(url);
			if (object != null && !isExpired(object)) {
				object.setLastAccessed(System.currentTimeMillis());
				return object;
			}
		}
		return null;
	}

	public synchronized void submit(CachedObject object) {
		if (useCache && !caches.isEmpty()) ((Cache)caches.elementAt(0)).submit(object);
	}

	/** Called by a cache that dropped an object. */
	public void wasDeleted(CachedObject object, Cache cache) {
		int i = caches.indexOf(cache) + 1;
		if (object != null && i > 0 && i < caches.size()) ((Cache)caches.elementAt(i)).submit(object);
	}
}
