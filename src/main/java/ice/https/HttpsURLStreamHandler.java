/*
 * Lets java.net.URL open https addresses through this package's HttpsURLConnection, with 443 as
 * the port when a URL names none.
 */
package ice.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Opens https URLs with {@link HttpsURLConnection}.
 */
public class HttpsURLStreamHandler
  extends URLStreamHandler {

  protected URLConnection openConnection( URL url )
    throws IOException {
    return new HttpsURLConnection( url );
  }

  protected int getDefaultPort() {
    return 443;
  }
}
