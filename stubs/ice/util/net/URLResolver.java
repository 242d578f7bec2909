// Stand-in for the engine's URL helper: parts of a location, and addresses relative to a page.
package ice.util.net;

import java.net.MalformedURLException;
import java.net.URL;

public class URLResolver {
	/** The host of the location, "" when it has none or is not a URL. */
	public static String getHost(String location) {
		try {
			return new URL(location).getHost();
		} catch (MalformedURLException e) {
			return "";
		}
	}

	public static String getPath(String location) {
		try {
			return new URL(location).getPath();
		} catch (MalformedURLException e) {
			return "";
		}
	}

	/** The absolute address of spec on the page at base, or spec itself when it cannot be made. */
	public String resolve(URL base, String spec) {
		try {
			return new URL(base, spec).toExternalForm();
		} catch (MalformedURLException e) {
			return spec;
		}
	}
}
