/*
 * Lets java.net.URL open http locations through the package's own HttpURLConnection, with port 80
 * used whenever a URL names no port.
 */
package ice.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
	Opens http URLs with {@link HttpURLConnection}.
*/
public class HttpURLStreamHandler extends URLStreamHandler {
	protected URLConnection openConnection(URL url) throws IOException {
		return new HttpURLConnection(url);
	}

	protected int getDefaultPort() {
		return 80;
	}
}
