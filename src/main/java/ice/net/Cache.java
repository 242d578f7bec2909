package ice.net;

/**
	A store of {@link CachedObject CachedObjects} kept by a {@link
	CacheManager}, such as {@link MemoryCache} or {@link FileCache}.
*/
public interface Cache {
	public void setManager(CacheManager manager);

	/** Stores the object unless a better one for its URL is held. */
	public void submit(CachedObject cachedObject);

	/** The object held for the URL, or null. */
	public CachedObject get(String url);

	/** Sets the approximate maximum number of bytes the cache holds. */
	public void setMaxSize(long max);
}
