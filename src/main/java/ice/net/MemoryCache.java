package ice.net;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
	MemoryCache is a client-side implementation of the {@link ice.net.Cache
	Cache} interface. MemoryCache uses the Java heap to store
	the {@link ice.net.CachedObject CachedObjects} which are submitted.
	Memory cache does not (and should not) attempt to store data over
	a session. If persistent client-side caching is required, see {@link
	ice.net.FileCache}.

	@see Cache
	@see FileCache
	@see CacheManager
	@see CachedObject
*/
public class MemoryCache implements Cache {
	private String name;
	private long maxSize;
	private long currentSize;
	private Hashtable entries;
	private CacheManager manager;

	/**
		Constructor. MemoryCache limits its footprint to an approximate
		maximum size, evicting the least recently accessed objects.
	*/
	public MemoryCache() {
	    init();
	}
	private void init(){
        name = "default memory cache";
        // Compared against the sum of the entries' size() values.
        maxSize = 1000000;
        entries = new Hashtable();
	}
	public void setManager(CacheManager m) {
		manager = m;
	}

	/**
		Set expires for an object in this cache
	*/
	public void setExpires(String url, Date date) {
		if (date == null) return;
		CachedObject object = (CachedObject)entries.get(url);
		if (object != null)
			object.setExpires(date.getTime());
		return;
	}

	/*
		submit() examines the entries in the memory cache and compares them to the CachedObject
		reference passed in. If the CachedObject is "better" the add() operation is
		invoked.
	*/
	public void submit(CachedObject cachedObject) {
		if (cachedObject != null) {
			// Objects whose size() is at least maxSize are never cached. With the default of
			// 1000000, an object of size 1000000 is dropped.
			if (cachedObject.size() < maxSize) {
				String url = cachedObject.getURL();
				if (has(url)) {
					// An expired entry is always replaced. A fresh one is replaced only by a
					// strictly newer last-modified time.
					if (isExpired(get(url))) {
						remove(url);
						add(cachedObject);
					} else if (isNewer(cachedObject)) {
						remove(url);
						add(cachedObject);
					}
				}  else {
					add(cachedObject);
				}
			}
		}
	}

	/**
		Delete the entry for a particular URL
		from the cache
	*/
	public void delete(String url, boolean notifyManager) {
		if (has(url)) {
			CachedObject cachedObject = get(url);
			remove(url);
			if ((manager != null) && (notifyManager == true))
				manager.wasDeleted(cachedObject, this);
		}
	}

	private boolean isNewer(CachedObject cachedObject) {
		CachedObject live = (CachedObject)entries.get(cachedObject.getURL());
		long liveDate = live.getLastModified();
		long passedDate = cachedObject.getLastModified();
		// -1 on either side means the last-modified time is unknown, and the entry is kept.
		if ((liveDate != -1)&&(passedDate != -1))
			return(liveDate<passedDate);
		else
			return(false);
	}

	/**
		Find out if a particular CachedObject is in the cache.
		@return true if the CachedObject is in the cache already.

	*/
	public boolean has(String url) {
		return (entries.containsKey(url));
	}

	private void remove(String url) {
		CachedObject cachedObject = (CachedObject)entries.get(url);
		if (cachedObject != null) {
			entries.remove(url);
			currentSize = currentSize - cachedObject.size();
		}
	}

	private void add(CachedObject cachedObject) {
		// The access time is stamped here, on insertion.
		cachedObject.setLastAccessed(System.currentTimeMillis());
		currentSize = currentSize + cachedObject.size();
		// Eviction runs before the put, so the new object cannot be chosen as the oldest, though
		// its size already counts toward currentSize.
		if (currentSize > maxSize) {
			evict();
		}
		entries.put(cachedObject.getURL(), cachedObject);
	}

	/**
		Returns the current estimate of memory consumed by this cache.
	*/
	public long getCurrentSize() {
		return (currentSize);
	}

	/**
		Clears the whole cache of the stored CachedObjects.
	*/
	public void clear() {
		entries.clear();
		currentSize = 0;
	}

	/*
		evict() removes the least recently accessed objects until the
		cache is no longer above its maximum size.
	*/
	private void evict() {
		while (currentSize > maxSize) {
			String oldest = getOldest();
			CachedObject c = (CachedObject)entries.get(oldest);
			remove(oldest);
			// The manager is told only after the entry is already gone.
			if (manager != null)
				manager.wasDeleted(c, this);
		}
	}

	/**
		Set the approximate maximum number of bytes that the cache
		will consume.
		@param max The maximum size
	*/
	public void setMaxSize(long max) {
		maxSize = max;
		if (currentSize > maxSize) {
			evict();
		}
	}

	public long getMaxSize() {
		return maxSize;
	}

	/**
		Remove all of the expired CachedObjects from the cache.
		@see #get(String)
		@see #isExpired(CachedObject)
	*/
	public void clearExpired() {
		Enumeration e = entries.elements();
		while (e.hasMoreElements()) {
			CachedObject cachedObject = (CachedObject)e.nextElement();
			if (isExpired(cachedObject)) remove(cachedObject.getURL());
		}
	}

	/**
		Retrieve the cachedObject which has a particular URL
		@param url The URL which is to be retrieved
		@return The cachedObject which is stored within the cache and has
		the same URL as the param passed in. null is returned if there is no
		such URL in the cache.
	*/
  	public CachedObject get(String url) {
		return (CachedObject)entries.get(url);
  	}

	/**
		Retrieve the name of the memory cache.
	*/
	public String getName() {
		return name;
	}

	boolean isExpired(CachedObject cachedObject) {
		// Requires setManager() to have been called first.
		return manager.isExpired(cachedObject);
	}

	String getOldest() {
		Enumeration e = entries.elements();
		// Returns null when there are no entries.
		String oldest = null;
		long time = Long.MAX_VALUE;

		while(e.hasMoreElements()) {
			CachedObject cachedObject = (CachedObject)e.nextElement();
			if (cachedObject.getLastAccessed()<time) {
				time = cachedObject.getLastAccessed();
				oldest = cachedObject.getURL();
			}
		}
		return oldest;
	}
}
