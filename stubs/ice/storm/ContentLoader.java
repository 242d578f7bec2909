// Stand-in for the engine's content loader: the connection to one location.
package ice.storm;

import ice.util.Defs;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class ContentLoader {
	private static final String[] endings = { ".mml", "application/mathml+xml" };

	private String location;
	private URL url;
	private InputStream in;
	String contentType = "content/unknown";

	ContentLoader(String location) {
		this.location = location;
	}

	public URL getURL() {
		return url;
	}

	public String getLocation() {
		return location;
	}

	public InputStream getInputStream() {
		return in;
	}

	/** Connects with the compatibility mode in the User-Agent and takes the content type. */
	void open() throws IOException {
		// dom:NAME shows the document of the viewport NAME; the URL reads back as the location
		if (location.startsWith("dom:")) {
			url = new URL(null, location, new URLStreamHandler() {
				protected URLConnection openConnection(URL u) throws IOException {
					throw new IOException(u + " names a viewport");
				}
			});
			contentType = "dom";
			return;
		}
		url = new URL(location);
		URLConnection conn = url.openConnection();
		conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; "
			+ Defs.sysProperty("ice.browser.emulation", "ib") + ")");
		contentType = conn.getContentType();
		if (contentType == null || contentType.startsWith("content/unknown")
			|| contentType.startsWith("application/octet-stream")) {
			contentType = URLConnection.guessContentTypeFromName(url.getPath());
			for (int i = 0; contentType == null && i < endings.length; i += 2) {
				if (url.getPath().endsWith(endings[i])) {
					contentType = endings[i + 1];
				}
			}
		}
		contentType = contentType == null ? "content/unknown"
			: contentType.replaceAll(";.*", "").trim().toLowerCase();
		in = conn.getInputStream();
	}

	void close() {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
	}
}
