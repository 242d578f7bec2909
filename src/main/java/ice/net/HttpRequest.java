package ice.net;

import ice.util.net.HeaderMap;

import java.io.UnsupportedEncodingException;

/**
	The request line and headers of an HTTP request.
*/
public class HttpRequest {
	private String line;
	private HeaderMap headers = new HeaderMap();

	public HttpRequest(String method, String uri, String version) {
		line = method + " " + uri + " " + version;
	}

	/** Sets the header, replacing one of the same name. */
	public void putHeader(String name, String value) {
		headers.putHeader(name, value);
	}

	public String getMessage() {
		return line + "\r\n" + headers + "\r\n";
	}

	public byte[] getBytes() throws UnsupportedEncodingException {
		return getMessage().getBytes("ISO-8859-1");
	}
}
