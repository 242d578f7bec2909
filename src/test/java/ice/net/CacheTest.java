/*
 * Exercises the HTTP response cache: the static freshness rule in CachedObject, the parsing of
 * max-age, Expires, Age and Last-Modified headers, and a MemoryCache and a FileCache chained under
 * a CacheManager. object() builds each response around the shared NOW timestamp, and the tests
 * submit it through the manager or straight to a cache, then read it back by URL. Expected: a
 * newer Last-Modified replaces an older entry, an older one is dropped, and an expired entry stays
 * stored but get withholds it. Lowering the maximum size evicts the least recently used entry and
 * moves it to a cache added later.
 */
package ice.net;

import static org.junit.jupiter.api.Assertions.*;

import ice.util.net.HeaderMap;
import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CacheTest {
	/**
	 * NOW is read once at class load, so every response and date in a test shares one reference
	 * time; S and DAY are in milliseconds.
	 */
	static final long NOW = System.currentTimeMillis(), S = 1000, DAY = 86400 * S;

	/**
	 * Formats a millisecond time as an HTTP date in GMT with English day and month names; for
	 * example, 0 gives "Thu, 01 Jan 1970 00:00:00 GMT".
	 */
	static String date(long t) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(t));
	}

	/* A response to url with the headers given as name, value pairs and a body of size bytes. */
	static CachedObject object(String url, int size, String... headers) {
		HeaderMap h = new HeaderMap();
		// The varargs are read in pairs, a header name followed by its value, so callers pass an
		// even count.
		for (int i = 0; i < headers.length; i += 2) h.addHeader(headers[i], headers[i + 1]);
		// Status 200 with request and response time both NOW; the body is size zero bytes, so the
		// tests compare only body lengths.
		return new CachedObject(url, NOW, new CachedObject.Response(200, "OK", h, new byte[size], NOW));
	}

	@Test
	void freshnessFollowsHttp11() {
		// Judging by the cases below, the first argument is an age, the three timestamps follow,
		// then max-age, Expires, Last-Modified and a buffer, with -1 meaning absent.
		assertTrue(CachedObject.isFresh(-1, NOW, NOW, NOW, 60 * S, -1, -1, 0));
		// An age of 120 s already exceeds the 60 s max-age, so the entry is stale at once.
		assertFalse(CachedObject.isFresh(120 * S, NOW, NOW, NOW, 60 * S, -1, -1, 0), "Age counts");
		// Taken 90 s ago with max-age 60 s, the entry is stale even though Expires lies a day
		// ahead.
		assertFalse(CachedObject.isFresh(-1, NOW - 90 * S, NOW - 90 * S, NOW - 90 * S, 60 * S, NOW + DAY, -1, 0),
			"max-age wins over Expires");
		assertTrue(CachedObject.isFresh(-1, NOW, NOW, NOW, -1, NOW + 60 * S, -1, 0));
		assertFalse(CachedObject.isFresh(-1, NOW, NOW, NOW, -1, NOW - S, -1, 0));
		// Expires one second in the past still counts as fresh within a 10 s buffer.
		assertTrue(CachedObject.isFresh(-1, NOW, NOW, NOW, -1, NOW - S, -1, 10 * S), "buffer");
		// With only Last-Modified, a 5 s old entry is fresh when the document last changed 100
		// days earlier but stale when it changed only 10 s earlier.
		assertTrue(CachedObject.isFresh(-1, NOW - 5 * S, NOW - 5 * S, NOW - 5 * S, -1, -1, NOW - 100 * DAY, 0));
		assertFalse(CachedObject.isFresh(-1, NOW - 5 * S, NOW - 5 * S, NOW - 5 * S, -1, -1, NOW - 10 * S, 0));
		assertFalse(CachedObject.isFresh(-1, NOW, NOW, NOW, -1, -1, -1, 0), "no freshness headers");
		// Expires "0" is no date and is expected to read as 0; Age "5" is in seconds and becomes
		// 5000 ms.
		CachedObject o = object("u", 0, "Cache-Control", "public, max-age=30", "Expires", "0",
			"Last-Modified", date(NOW - DAY), "Age", "5");
		assertEquals(30 * S, o.getMaxAge());
		assertEquals(0, o.getExpires());
		assertEquals(5 * S, o.getAge());
		// Compared in whole seconds because an HTTP date carries no milliseconds.
		assertEquals((NOW - DAY) / S, o.getLastModified() / S);
	}

	@Test
	void memoryCacheReplacesExpiresAndEvicts() throws Exception {
		CacheManager manager = new CacheManager();
		MemoryCache cache = new MemoryCache();
		manager.addCache(cache);
		manager.useCache(true);
		manager.submit(object("a", 10, "Cache-Control", "max-age=60", "Last-Modified", date(NOW - DAY)));
		// This copy of "a" has an older Last-Modified than the stored one, so the 10-byte body
		// stays.
		manager.submit(object("a", 20, "Cache-Control", "max-age=60", "Last-Modified", date(NOW - 2 * DAY)));
		assertEquals(10, manager.get("a").getResponse().getBody().length, "older one dropped");
		manager.submit(object("a", 30, "Cache-Control", "max-age=60", "Last-Modified", date(NOW - 1000)));
		assertEquals(30, manager.get("a").getResponse().getBody().length, "newer one replaces");
		// Already expired when submitted: stored, as has shows, but get returns null because it is
		// not fresh.
		manager.submit(object("b", 10, "Expires", date(NOW - DAY)));
		assertTrue(cache.has("b"));
		assertNull(manager.get("b"));
		manager.submit(object("b", 40, "Expires", date(NOW + DAY), "Last-Modified", date(NOW - 2 * DAY)));
		assertEquals(40, manager.get("b").getResponse().getBody().length, "expired one replaced");
		// Backdating the expiry makes "b" the one entry that clearExpired removes.
		cache.setExpires("b", new Date(NOW - DAY));
		cache.clearExpired();
		assertFalse(cache.has("b"));

		// The sleeps give a and c distinct access times: c is submitted after a, then a is read,
		// so c becomes least recently used.
		Thread.sleep(5);
		manager.submit(object("c", 10, "Cache-Control", "max-age=60"));
		Thread.sleep(5);
		manager.get("a");
		// One byte under the current total forces an eviction, and c must go before a.
		cache.setMaxSize(cache.getCurrentSize() - 1);
		assertTrue(cache.has("a"));
		assertFalse(cache.has("c"), "least recently used goes first");
		assertFalse(cache.has("x"));
	}

	@Test
	void evictedObjectsMoveToTheNextCache(@TempDir Path dir) throws Exception {
		CacheManager manager = new CacheManager();
		MemoryCache memory = new MemoryCache();
		FileCache file = new FileCache(dir.toString());
		manager.addCache(memory);
		manager.addCache(file);
		manager.useCache(true);
		manager.submit(object("a", 100, "Cache-Control", "max-age=60"));
		// A 50-byte limit is below a's 100 bytes, so a leaves memory; the manager must still find
		// it in the file cache.
		memory.setMaxSize(50);
		assertFalse(memory.has("a"));
		assertEquals(100, manager.get("a").getResponse().getBody().length);
	}

	@Test
	void fileCacheStoresEvictsAndRebuilds(@TempDir Path dir) throws Exception {
		// A folder that does not exist makes the constructor throw ICEException.
		assertThrows(ice.util.ICEException.class, () -> new FileCache(new File(dir.toFile(), "none").toString()));
		FileCache cache = new FileCache(dir.toString());
		cache.setManager(new CacheManager());
		cache.submit(object("a", 100, "Expires", date(NOW + DAY)));
		Thread.sleep(5);
		cache.submit(object("b", 100, "Expires", date(NOW + DAY), "Last-Modified", date(NOW - DAY)));
		cache.submit(object("b", 200, "Expires", date(NOW + DAY), "Last-Modified", date(NOW - 2 * DAY)));
		// The second "b" has an older Last-Modified, so the 100-byte copy is kept.
		assertEquals(100, cache.get("b").getResponse().getBody().length, "older one dropped");

		// A second FileCache on the same folder must see the entries the first one wrote there.
		FileCache rebuilt = new FileCache(dir.toString());
		rebuilt.setManager(new CacheManager());
		assertEquals(100, rebuilt.get("a").getResponse().getBody().length, "rebuilt from its folder");
		assertTrue(rebuilt.getCurrentSize() > 0, "rebuilt data files counted");
		rebuilt.submit(object("c", 50, "Expires", date(NOW + DAY)));
		// Storing c writes its own data file and must not overwrite a's file.
		assertEquals(100, rebuilt.get("a").getResponse().getBody().length, "new data file leaves a's own");

		// The new expiry reaches the second instance only through the dictionary file written here
		// and read back.
		cache.setExpires("a", new Date(NOW - DAY));
		cache.writeDictionary();
		assertTrue(rebuilt.readDictionary());
		assertNull(rebuilt.get("a"), "expiry read from the dictionary");
		assertTrue(rebuilt.has("b"));

		cache.submit(object("a", 300, "Expires", date(NOW + DAY)));
		assertEquals(300, cache.get("a").getResponse().getBody().length, "expired one replaced");
		cache.setMaxSize(cache.getCurrentSize() - 1);
		assertFalse(cache.has("b"), "least recently used goes first");
		assertTrue(cache.has("a"));
		// b's file is gone after eviction and a's replacement leaves a single file for a, so three
		// entries remain.
		assertEquals(3, dir.toFile().list().length, "data files of a and c and the dictionary");
	}
}
