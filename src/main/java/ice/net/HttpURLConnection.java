/*
 * Makes each HTTP request on a new socket and buffers the whole response before connect returns.
 * The constructor copies the managers from a settings object, by default one static fallback
 * shared by all connections built without settings, which the static getters and setters read and
 * replace. connect answers a GET from the cache if it can; otherwise exchange sends the request
 * and readBody reads the body, then cookies are stored, 401 and 407 are retried with new
 * credentials, redirects are followed and cacheable 200 responses are submitted. Every header and
 * stream accessor calls connect first, so the first one used starts the exchange.
 */
package ice.net;

import ice.net.proxy.Proxy;
import ice.net.proxy.ProxyResolver;
import ice.util.net.HeaderMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

/**
	HttpURLConnection speaks HTTP/1.0 and 1.1 over its own sockets. It
	takes its managers and headers from its {@link HttpURLConnectionSettings}:
	it serves fresh GETs from the cache, keeps cookies, answers 401 and 407
	with Basic credentials, follows redirects and goes through proxies.
	The whole body is read, unchunked and gunzipped, when it connects.
*/
public class HttpURLConnection extends java.net.HttpURLConnection {

	/* Global Fallback HttpURLConnectionSettings */
	protected static HttpURLConnectionSettings FALLBACK_HTTP_URL_CONNECTION_SETTINGS =
		new HttpURLConnectionSettings();

	/**
	 * Kept because the proxy resolver, request headers and HTTP version are read from it at each
	 * attempt, unlike the four managers copied in the constructor.
	 */
	protected HttpURLConnectionSettings settings;
	protected AuthenticationManager authenticationManager;
	protected CacheManager cacheManager;
	protected ConnectionManager connectionManager;
	protected CookieManager cookieManager;
	private Proxy proxy;
	private String statusLine;
	private HeaderMap responseHeaders = new HeaderMap();
	private byte[] body;
	/**
	 * Request body buffered by getOutputStream and sent after the headers with a Content-Length of
	 * its size; null when no body was asked for.
	 */
	private ByteArrayOutputStream outputStream;

	public HttpURLConnection(URL url) {
		this(url, FALLBACK_HTTP_URL_CONNECTION_SETTINGS);
	}

	public HttpURLConnection(URL url, HttpURLConnectionSettings settings) {
		super(url);
		this.settings = settings;
		authenticationManager = settings.getAuthenticationManager();
		cacheManager = settings.getCacheManager();
		connectionManager = settings.getConnectionManager();
		cookieManager = settings.getCookieManager();
		instanceFollowRedirects = settings.areRedirectsEnabled();
	}

	public static CacheManager getCacheManager() {
		return FALLBACK_HTTP_URL_CONNECTION_SETTINGS.getCacheManager();
	}

	public static void setCacheManager(CacheManager cacheManager) {
		FALLBACK_HTTP_URL_CONNECTION_SETTINGS.setCacheManager(cacheManager);
	}

	public static CookieManager getGlobalCookieManager() {
		return FALLBACK_HTTP_URL_CONNECTION_SETTINGS.getCookieManager();
	}

	public static void setGlobalCookieManager(CookieManager cookieManager) {
		FALLBACK_HTTP_URL_CONNECTION_SETTINGS.setCookieManager(cookieManager);
	}

	public static AuthenticationManager getAuthenticationManager() {
		return FALLBACK_HTTP_URL_CONNECTION_SETTINGS.getAuthenticationManager();
	}

	public static void setAuthenticationManager(AuthenticationManager authenticationManager) {
		FALLBACK_HTTP_URL_CONNECTION_SETTINGS.setAuthenticationManager(authenticationManager);
	}

	public static ProxyResolver getProxyManager() {
		return FALLBACK_HTTP_URL_CONNECTION_SETTINGS.getProxyResolver();
	}

	public static void setProxyManager(ProxyResolver proxyManager) {
		FALLBACK_HTTP_URL_CONNECTION_SETTINGS.setProxyResolver(proxyManager);
	}

	/**
		Sets the Accept-Language header from a list of Locales, or removes
		it when the list is null.
	*/
	public static void updateAcceptLanguage(HeaderMap headers, Vector list) {
		// Example: [en_US, fr] gives "en-US, fr". An empty or null list leaves s null, so the
		// header is removed.
		StringBuffer s = null;
		for (int i = 0; list != null && i < list.size(); i++) {
			Locale locale = (Locale)list.elementAt(i);
			// s is created on the first pass and gets ", " before each later language.
			s = s == null ? new StringBuffer() : s.append(", ");
			s.append(locale.getLanguage());
			if (locale.getCountry().length() > 0) s.append('-').append(locale.getCountry());
		}
		headers.putHeader("Accept-Language", s == null ? null : s.toString());
	}

	public void connect() throws IOException {
		if (connected) return;
		// A body written through getOutputStream turns a GET into a POST; other methods keep their
		// own.
		if (outputStream != null && method.equals("GET")) method = "POST";
		if (cacheManager != null && useCaches && method.equals("GET")) {
			// A cache hit fills the response fields and returns with no network use, so no cookies
			// are stored and no credentials are involved.
			CachedObject cached = cacheManager.get(url.toString());
			if (cached != null) {
				CachedObject.Response r = cached.getResponse();
				setResponse(r.getCode(), r.getMessage(), r.getHeaders(), r.getBody());
				connected = true;
				return;
			}
		}
		Authentication authentication = null;
		// Each pass is one request. tries counts every pass, so the credential retries stop after
		// the tenth pass and redirects after the twentieth, counted together.
		for (int tries = 0; ; tries++) {
			long requestTime = System.currentTimeMillis();
			ProxyResolver resolver = settings.getProxyResolver();
			// The proxy is resolved again on each pass because a redirect may have changed url.
			proxy = resolver == null ? null : resolver.getProxy(url);
			exchange(authentication);
			long responseTime = System.currentTimeMillis();
			if (cookieManager != null) {
				// Groups header values by name, keeping every Set-Cookie line, into the
				// name-to-list map the cookie manager takes; a URL that is not a valid URI stores
				// no cookies.
				Hashtable map = new Hashtable();
				HeaderMap.Header[] h = responseHeaders.getHeaders();
				for (int i = 0; i < h.length; i++) {
					if (!map.containsKey(h[i].getName())) map.put(h[i].getName(), new Vector());
					((Vector)map.get(h[i].getName())).addElement(h[i].getValue());
				}
				try {
					cookieManager.put(url.toURI(), map);
				} catch (java.net.URISyntaxException e) {
				}
			}
			if ((responseCode == HTTP_UNAUTHORIZED || responseCode == HTTP_PROXY_AUTH)
					&& authenticationManager != null && tries < 10) {
				// A 407 is treated as a proxy challenge only when a proxy is in use; otherwise it
				// is answered like a 401 for url.
				boolean toProxy = responseCode == HTTP_PROXY_AUTH && proxy != null;
				Authentication failed = toProxy ? proxy.getAuthentication() : authentication;
				// The credentials just sent are dropped first, so extractAuthentication asks the
				// listeners again instead of handing back the same refused pair.
				if (failed != null) authenticationManager.removeBadAuthentication(failed);
				// For a proxy, the credentials are keyed by its protocol, host and port, not by
				// the target site.
				URL target = toProxy ? new URL(proxy.getProtocol(), proxy.getHost(), proxy.getPort(), "/") : url;
				Authentication next = authenticationManager.extractAuthentication(target, failed, responseHeaders.getHeaders());
				// A null result (no Basic challenge) or a given-up one falls through, and the 401
				// or 407 stays the final response.
				if (next != null && !next.giveUp()) {
					if (toProxy) proxy.setAuthentication(next);
					else authentication = next;
					continue;
				}
			}
			// Credentials count as confirmed only when the status is below 400.
			if (responseCode < 400) {
				if (authentication != null) authentication.setConfirmed(true);
				if (proxy != null && proxy.getAuthentication() != null) proxy.getAuthentication().setConfirmed(true);
			}
			String location = responseHeaders.getHeader("Location");
			// Example: a 302 to a POST of /a with Location "b" becomes a GET of /b without a body,
			// while a 307 keeps the method and body. A redirect to another protocol is not
			// followed, and the 3xx response is returned.
			if ((responseCode == HTTP_MOVED_PERM || responseCode == HTTP_MOVED_TEMP
					|| responseCode == HTTP_SEE_OTHER || responseCode == 307)
					&& instanceFollowRedirects && location != null && tries < 20) {
				URL next = new URL(url, location);
				if (next.getProtocol().equals(url.getProtocol())) {
					if (responseCode != 307) {
						method = "GET";
						outputStream = null;
					}
					url = next;
					// Credentials for the old URL are not sent to the new one.
					authentication = null;
					continue;
				}
			}
			// String.valueOf turns a missing header into "null", which holds neither directive, so
			// a response without Cache-Control may be cached.
			String control = String.valueOf(responseHeaders.getHeader("Cache-Control")).toLowerCase();
			if (cacheManager != null && method.equals("GET") && responseCode == HTTP_OK
					&& control.indexOf("no-store") < 0 && control.indexOf("no-cache") < 0) {
				CachedObject object = new CachedObject(url.toString(), requestTime, new CachedObject.Response(
					responseCode, responseMessage, responseHeaders, body, responseTime));
				// A response without max-age, Expires or Last-Modified gets lifetime 0 in isFresh
				// and counts as expired at once unless the expiration buffer is positive.
				if (!cacheManager.isExpired(object)) cacheManager.submit(object);
			}
			break;
		}
		connected = true;
	}

	/* Sends the request once and reads the whole response. */
	private void exchange(Authentication authentication) throws IOException {
		// Only plain http is sent as a forwarding request with the absolute URL and
		// Proxy-Authorization; other protocols still connect to the proxy but send the path alone.
		boolean viaProxy = proxy != null && url.getProtocol().equals("http");
		int port = url.getPort() == -1 ? getDefaultPort() : url.getPort();
		Socket socket = proxy != null
			? createSocket(InetAddress.getByName(proxy.getHost()), proxy.getPort())
			: createSocket(InetAddress.getByName(url.getHost()), port);
		try {
			String path = url.getFile().length() == 0 ? "/" : url.getFile();
			HttpRequest request = new HttpRequest(method, viaProxy ? url.toExternalForm() : path, settings.getHttpVersion());
			request.putHeader("Host", url.getHost() + (url.getPort() == -1 ? "" : ":" + port));
			// putHeader replaces a header of the same name, so in this order request properties
			// override the settings' headers, and cookies, credentials, Connection and
			// Content-Length override both.
			HeaderMap.Header[] h = settings.getRequestHeaders().getHeaders();
			for (int i = 0; i < h.length; i++) request.putHeader(h[i].getName(), h[i].getValue());
			putHeaders(request, getRequestProperties(), ", ");
			if (cookieManager != null) {
				try {
					// All cookies for the URL go into one Cookie header, joined by "; ".
					putHeaders(request, cookieManager.get(url.toURI(), new Hashtable()), "; ");
				} catch (java.net.URISyntaxException e) {
				}
			}
			if (authentication != null) request.putHeader("Authorization", authentication.getAuthString());
			if (viaProxy && proxy.getAuthentication() != null) {
				request.putHeader("Proxy-Authorization", proxy.getAuthentication().getAuthString());
			}
			// Connection: close makes the server end the stream after the response, so a body
			// without a length can be read to the end of the stream.
			request.putHeader("Connection", "close");
			if (outputStream != null) request.putHeader("Content-Length", String.valueOf(outputStream.size()));
			OutputStream out = socket.getOutputStream();
			out.write(request.getBytes());
			if (outputStream != null) outputStream.writeTo(out);
			out.flush();

			InputStream in = new BufferedInputStream(socket.getInputStream());
			String status = readLine(in);
			if (status == null || !status.startsWith("HTTP/")) throw new IOException("no HTTP response from " + url.getHost());
			HeaderMap headers = new HeaderMap();
			String line;
			while ((line = readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0) headers.addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
			// The added space keeps parts[2] present: "HTTP/1.1 204" splits into "HTTP/1.1", "204"
			// and "", while "HTTP/1.1 200 OK" gives the message "OK".
			String[] parts = (status + " ").split(" ", 3);
			int code = Integer.parseInt(parts[1]);
			setResponse(code, parts[2].trim(), headers, readBody(in, code, headers));
		} finally {
			// The body has been read into memory by now, and the socket is closed even when
			// parsing throws.
			socket.close();
		}
	}

	/* Reads the body by chunks, by Content-Length or to the end, and gunzips it. */
	private byte[] readBody(InputStream in, int code, HeaderMap headers) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String length = headers.getHeader("Content-Length");
		// HEAD, 1xx, 204 and 304 responses have no body, whatever their headers say.
		if (method.equals("HEAD") || code / 100 == 1 || code == HTTP_NO_CONTENT || code == HTTP_NOT_MODIFIED) {
			return new byte[0];
		} else if ("chunked".equalsIgnoreCase(headers.getHeader("Transfer-Encoding"))) {
			String line;
			while ((line = readLine(in)) != null) {
				int semi = line.indexOf(';');
				// The size is hex before any extension, so "1a;x=1" means 26 bytes. The readLine
				// after copy consumes the line end that follows each chunk's data.
				int size = Integer.parseInt((semi < 0 ? line : line.substring(0, semi)).trim(), 16);
				if (size == 0) break;
				copy(in, out, size);
				readLine(in);
			}
			// Skips trailer lines up to the blank line that ends the message.
			while ((line = readLine(in)) != null && line.length() > 0) {
			}
		} else {
			// Without Content-Length the body runs until the server closes the connection.
			copy(in, out, length == null ? Long.MAX_VALUE : Long.parseLong(length.trim()));
		}
		byte[] bytes = out.toByteArray();
		if ("gzip".equalsIgnoreCase(headers.getHeader("Content-Encoding"))) {
			out.reset();
			// The whole body is inflated at once, and Content-Encoding is removed so callers see
			// plain bytes.
			copy(new GZIPInputStream(new ByteArrayInputStream(bytes)), out, Long.MAX_VALUE);
			bytes = out.toByteArray();
			headers.putHeader("Content-Encoding", null);
		}
		headers.putHeader("Transfer-Encoding", null);
		// Content-Length is rewritten to the decoded size, so 300 gzip bytes that inflate to 1200
		// give "1200"; it is added only when there was one or the body is not empty.
		if (length != null || bytes.length > 0) headers.putHeader("Content-Length", String.valueOf(bytes.length));
		return bytes;
	}

	private static void copy(InputStream in, OutputStream out, long count) throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		// Stops after count bytes or at the end of the stream, whichever comes first; the int cast
		// cannot overflow because min is at most 4096.
		while (count > 0 && (n = in.read(buffer, 0, (int)Math.min(buffer.length, count))) != -1) {
			out.write(buffer, 0, n);
			count -= n;
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuffer s = new StringBuffer();
		int c;
		// LF ends a line and CR is dropped wherever it appears. An empty line returns "", and null
		// comes only at the end of the stream before any character.
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') s.append((char)c);
		}
		return c == -1 && s.length() == 0 ? null : s.toString();
	}

	private static void putHeaders(HttpRequest request, Map map, String separator) {
		for (Iterator i = map.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry e = (Map.Entry)i.next();
			StringBuffer value = new StringBuffer();
			for (Iterator j = ((List)e.getValue()).iterator(); j.hasNext(); ) {
				value.append(j.next()).append(j.hasNext() ? separator : "");
			}
			// A list's values are joined by the separator, and entries with a null key or no
			// values are skipped.
			if (e.getKey() != null && value.length() > 0) request.putHeader((String)e.getKey(), value.toString());
		}
	}

	private void setResponse(int code, String message, HeaderMap headers, byte[] body) {
		responseCode = code;
		responseMessage = message;
		// The status line is rebuilt as HTTP/1.1 with the code and message, whatever version the
		// server sent.
		statusLine = "HTTP/1.1 " + code + " " + message;
		responseHeaders = headers;
		this.body = body;
	}

	/**
		Returns a socket connected to the address and port, with the
		connection manager's timeout and Nagle setting.
	*/
	protected Socket createSocket(InetAddress address, int port) throws IOException {
		Socket socket = new Socket(address, port);
		socket.setSoTimeout(connectionManager.getSoTimeout());
		// TCP_NODELAY is set to the inverse of the Nagle flag.
		socket.setTcpNoDelay(!connectionManager.isNagleEnabled());
		return socket;
	}

	/** The proxy of the current request, or null. */
	protected Proxy getProxy() {
		return proxy;
	}

	protected int getDefaultPort() {
		return 80;
	}

	public InputStream getInputStream() throws IOException {
		connect();
		// Each call returns a new stream over the same buffered body, starting from its first
		// byte.
		return new ByteArrayInputStream(body);
	}

	public OutputStream getOutputStream() throws IOException {
		// The body must be written before the request is sent, because exchange reads this buffer
		// only once.
		if (connected) throw new IOException("already connected");
		if (outputStream == null) outputStream = new ByteArrayOutputStream();
		return outputStream;
	}

	public String getHeaderField(String name) {
		connectedHeaders();
		return responseHeaders.getHeader(name);
	}

	/* Connects if need be and returns the response headers; none when it fails. */
	private HeaderMap.Header[] connectedHeaders() {
		// A failed connect is ignored, leaving the headers of an earlier attempt, or none.
		try {
			connect();
		} catch (IOException e) {
		}
		return responseHeaders.getHeaders();
	}

	public String getHeaderFieldKey(int n) {
		HeaderMap.Header[] h = connectedHeaders();
		// Keys are numbered from 1, and index 0 or past the end gives null.
		return n > 0 && n <= h.length ? h[n - 1].getName() : null;
	}

	public String getHeaderField(int n) {
		HeaderMap.Header[] h = connectedHeaders();
		// Index 0 gives the status line, as java.net.HttpURLConnection defines.
		return n == 0 ? statusLine : n <= h.length ? h[n - 1].getValue() : null;
	}

	public int getResponseCode() throws IOException {
		connect();
		return responseCode;
	}

	public boolean usingProxy() {
		return proxy != null;
	}

	/**
	 * Nothing to release: exchange closes each socket once the response has been read.
	 */
	public void disconnect() {
	}
}
