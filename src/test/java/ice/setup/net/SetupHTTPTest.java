/*
 * Checks the HTTP stack installed by SetupHTTP.init against a local HttpServer on a free port. One
 * handler serves every path. It counts requests per path in hits and records each request's Cookie
 * and Authorization headers in seen, then chooses the reply by path. URLs are built with the
 * package's own stream handler, so get also asserts that the connection is
 * ice.net.HttpURLConnection. The 401 test runs the fetch on its own thread and answers the
 * credentials dialog through its AWT controls.
 */
package ice.setup.net;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import ice.util.net.URLStreamHandlerFactory;
import java.awt.*;
import java.awt.event.ActionEvent;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.*;

class SetupHTTPTest {
	static HttpServer server;
	/**
	 * Both maps are static, so their contents outlive single tests; they are concurrent because
	 * the server's handler threads write them while the test thread reads them.
	 */
	static final Map<String, Integer> hits = new ConcurrentHashMap<>();
	static final Map<String, String> seen = new ConcurrentHashMap<>();

	@BeforeAll
	static void start() throws IOException {
		// Port 0 lets the system pick a free port; url() reads it back from the server address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// merge stores 1 for a new path and adds 1 otherwise; the cache test relies on /cached
			// staying at 1.
			hits.merge(path, 1, Integer::sum);
			// A missing header is recorded as an empty string, so "id=42|" means a cookie was sent
			// without Authorization.
			seen.put(path, ex.getRequestHeaders().getOrDefault("Cookie", List.of("")).get(0) + "|"
				+ ex.getRequestHeaders().getOrDefault("Authorization", List.of("")).get(0));
			byte[] page = ("page " + path).getBytes();
			switch (path) {
			case "/gzip":
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				try (GZIPOutputStream z = new GZIPOutputStream(b)) { z.write(page); }
				ex.getResponseHeaders().add("Content-Encoding", "gzip");
				// The declared length is the compressed size, and the client must inflate it to
				// get "page /gzip".
				send(ex, 200, b.toByteArray(), b.size());
				break;
			// A length of 0 makes HttpExchange send the body chunked, and -1 (used for the
			// redirect) means no body at all.
			case "/chunked": send(ex, 200, page, 0); break;
			case "/redirect":
				// Redirecting to /gzip checks that the client follows the redirect and
				// decompresses in a single fetch.
				ex.getResponseHeaders().add("Location", "/gzip");
				send(ex, 302, new byte[0], -1);
				break;
			case "/cached":
				ex.getResponseHeaders().add("Cache-Control", "max-age=600");
				send(ex, 200, page, page.length);
				break;
			case "/setcookie":
				ex.getResponseHeaders().add("Set-Cookie", "id=42; Path=/");
				send(ex, 200, page, page.length);
				break;
			case "/secret":
				String auth = ex.getRequestHeaders().getFirst("Authorization");
				// The header must equal Basic plus Base64 of "ann:pw"; otherwise the reply is 401
				// with a challenge, and on a match control falls through to the default 200.
				if (!("Basic " + Base64.getEncoder().encodeToString("ann:pw".getBytes())).equals(auth)) {
					ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"r\"");
					send(ex, 401, page, page.length);
					break;
				}
			default: send(ex, 200, page, page.length);
			}
		});
		server.start();
		SetupHTTP.init(null);
	}

	/**
	 * Headers must be sent before the body is written; close ends the exchange.
	 */
	static void send(HttpExchange ex, int code, byte[] body, long length) throws IOException {
		ex.sendResponseHeaders(code, length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/**
	 * Passing the handler explicitly means the connection comes from this package's factory rather
	 * than the JVM's default http handler.
	 */
	static URL url(String path) throws MalformedURLException {
		return new URL(null, "http://127.0.0.1:" + server.getAddress().getPort() + path,
			new URLStreamHandlerFactory().createURLStreamHandler("http"));
	}

	static String get(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection)url(path).openConnection();
		assertInstanceOf(ice.net.HttpURLConnection.class, c);
		return c.getResponseCode() + " " + new String(c.getInputStream().readAllBytes());
	}

	@Test
	void fetchesGzipChunkedAndRedirect() throws IOException {
		assertEquals("200 page /plain", get("/plain"));
		assertEquals("200 page /gzip", get("/gzip"));
		assertEquals("200 page /chunked", get("/chunked"));
		assertEquals("200 page /gzip", get("/redirect"));
	}

	@Test
	void servesSecondGetFromMemoryCache() throws IOException {
		assertEquals("200 page /cached", get("/cached"));
		assertEquals("200 page /cached", get("/cached"));
		// A single hit shows that the second response came from the cache and never reached the
		// server; only this test requests /cached.
		assertEquals(1, hits.get("/cached"));
	}

	@Test
	void sendsCookieBack() throws IOException {
		get("/setcookie");
		get("/other");
		// The cookie set by /setcookie with Path=/ must come back on a later request to another
		// path.
		assertEquals("id=42|", seen.get("/other"));
	}

	@Test
	void asksForCredentialsOn401() throws Exception {
		// Cancel with a wrong user yields the 401 page, OK with ann/pw yields 200, and the final
		// plain get passes without any dialog, so the accepted credentials are reused.
		assertEquals("401 page /secret", answer("nobody", false));
		assertEquals("200 page /secret", answer("ann", true));
		assertEquals("200 page /secret", get("/secret"));
	}

	/* Fetches /secret while answering the dialog through its fields and OK or Cancel. */
	static String answer(String user, boolean ok) throws Exception {
		// The fetch runs on its own thread because it blocks until the dialog is answered.
		FutureTask<String> fetch = new FutureTask<>(() -> get("/secret"));
		new Thread(fetch).start();
		Dialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && ((Dialog)w).getTitle().equals("Requires authentication"))
					dialog = (Dialog)w;
		}
		assertNotNull(dialog);
		List<Component> all = new ArrayList<>();
		collect(dialog, all);
		List<TextField> fields = new ArrayList<>();
		Button button = null;
		for (Component c : all) {
			if (c instanceof TextField) fields.add((TextField)c);
			if (c instanceof Button && ((Button)c).getLabel().equals(ok ? "OK" : "Cancel")) button = (Button)c;
		}
		// Text fields are taken in tree order, the first as the user name and the second as the
		// password.
		fields.get(0).setText(user);
		fields.get(1).setText("pw");
		Button b = button;
		EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
		// Waits at most ten seconds; FutureTask.get throws TimeoutException if the fetch has not
		// finished by then.
		return fetch.get(10, TimeUnit.SECONDS);
	}

	static void collect(Container c, List<Component> all) {
		for (Component k : c.getComponents()) {
			all.add(k);
			if (k instanceof Container) collect((Container)k, all);
		}
	}
}
