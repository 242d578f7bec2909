/*
 * Checks HttpURLConnectionSettings: its defaults, equality by value, so changing a setting makes
 * it differ from a new instance, and that resetToDefault restores the defaults and drops the cache
 * manager. It also checks that Accept-Language follows the locale list and that only the exact
 * strings HTTP/1.0 and HTTP/1.1 are accepted as versions, per instance and as the static default.
 */
package ice.net;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.junit.jupiter.api.Test;

class HttpURLConnectionSettingsTest {
	@Test
	void defaultsAndReset() {
		HttpURLConnectionSettings s = new HttpURLConnectionSettings();
		// Two new instances compare equal, so equals compares settings rather than identity.
		assertEquals(new HttpURLConnectionSettings(), s);
		assertEquals("HTTP/1.1", s.getHttpVersion());
		assertTrue(s.areRedirectsEnabled());
		assertTrue(s.shouldRetryBrokenConnections());
		assertEquals("*/*", s.getRequestHeaders().getHeader("Accept"));
		assertEquals("gzip", s.getRequestHeaders().getHeader("Accept-Encoding"));
		assertEquals(Locale.getDefault().getLanguage(), s.getRequestHeaders().getHeader("Accept-Language"));
		s.setHttpVersion("HTTP/1.0");
		s.setRedirectsEnabled(false);
		s.setCacheManager(new CacheManager());
		assertNotEquals(new HttpURLConnectionSettings(), s);
		s.resetToDefault();
		assertEquals("HTTP/1.1", s.getHttpVersion());
		assertTrue(s.areRedirectsEnabled());
		assertNull(s.getCacheManager());
		assertEquals("gzip", s.getRequestHeaders().getHeader("Accept-Encoding"));
		assertEquals(Locale.getDefault().getLanguage(), s.getRequestHeaders().getHeader("Accept-Language"));
	}

	@Test
	void acceptLanguageFollowsTheList() {
		HttpURLConnectionSettings s = new HttpURLConnectionSettings();
		// Locales are joined with ", " in list order as language-country tags, so CANADA_FRENCH
		// then ENGLISH gives "fr-CA, en"; a null list removes the header.
		s.setAcceptLanguageList(new Vector(Arrays.asList(Locale.CANADA_FRENCH, Locale.ENGLISH)));
		assertEquals("fr-CA, en", s.getRequestHeaders().getHeader("Accept-Language"));
		s.setAcceptLanguageList(null);
		assertNull(s.getRequestHeaders().getHeader("Accept-Language"));
	}

	@Test
	void onlyHttp10And11() {
		HttpURLConnectionSettings s = new HttpURLConnectionSettings();
		s.setHttpVersion("HTTP/1.0");
		assertEquals("HTTP/1.0", s.getHttpVersion());
		// Lowercase, HTTP/2 and null are all rejected; the failed calls leave the instance at
		// HTTP/1.0 and the static default at HTTP/1.1, as checked after the loop.
		for (String v : new String[] {"HTTP/2", "http/1.1", null}) {
			assertThrows(IllegalArgumentException.class, () -> s.setHttpVersion(v));
			assertThrows(IllegalArgumentException.class, () -> HttpURLConnectionSettings.setDefaultHttpVersion(v));
		}
		assertEquals("HTTP/1.0", s.getHttpVersion());
		assertEquals("HTTP/1.1", HttpURLConnectionSettings.getDefaultHttpVersion());
	}
}
