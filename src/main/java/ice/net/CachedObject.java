package ice.net;

import ice.util.net.HeaderMap;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
	A response kept by a {@link Cache}, with the freshness values of its
	headers as milliseconds (-1 where a header is missing).
*/
public class CachedObject implements Serializable {
	private String url;
	private Response response;
	private long requestTime;
	private long ageValue;
	private long dateValue;
	private long maxAgeValue;
	private long expiresValue;
	private long lastModifiedValue;
	private long lastAccessed;

	public CachedObject(String url, long requestTime, Response response) {
		this.url = url;
		this.requestTime = requestTime;
		this.response = response;
		HeaderMap headers = response.getHeaders();
		String age = headers.getHeader("Age");
		ageValue = age == null ? -1 : Long.parseLong(age.trim()) * 1000;
		dateValue = parseDate(headers.getHeader("Date"));
		expiresValue = parseDate(headers.getHeader("Expires"));
		if (expiresValue == -1 && headers.getHeader("Expires") != null) expiresValue = 0;
		lastModifiedValue = parseDate(headers.getHeader("Last-Modified"));
		maxAgeValue = -1;
		String control = headers.getHeader("Cache-Control");
		int i = control == null ? -1 : control.toLowerCase().indexOf("max-age=");
		if (i >= 0) {
			int end = i += 8;
			while (end < control.length() && Character.isDigit(control.charAt(end))) end++;
			maxAgeValue = Long.parseLong(control.substring(i, end)) * 1000;
		}
	}

	/**
		Tells whether a response is still fresh by the HTTP/1.1 rule: its
		current age is below its freshness lifetime (max-age, else Expires
		less Date, else a tenth of the time since Last-Modified) plus the
		buffer. All values are milliseconds, -1 where unknown.
	*/
	public static boolean isFresh(long age, long date, long requestTime, long responseTime,
			long maxAge, long expires, long lastModified, long buffer) {
		if (date == -1) date = responseTime;
		long correctedAge = Math.max(Math.max(0, responseTime - date), age) + responseTime - requestTime;
		long currentAge = correctedAge + System.currentTimeMillis() - responseTime;
		long lifetime = 0;
		if (maxAge != -1) lifetime = maxAge;
		else if (expires != -1) lifetime = expires - date;
		else if (lastModified != -1) lifetime = (date - lastModified) / 10;
		return currentAge < lifetime + buffer;
	}

	static long parseDate(String s) {
		if (s == null) return -1;
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return format.parse(s.trim()).getTime();
		} catch (java.text.ParseException e) {
			return -1;
		}
	}

	public String getURL() {
		return url;
	}

	public Response getResponse() {
		return response;
	}

	/** The approximate number of bytes held. */
	public long size() {
		return response.getBody().length + response.getHeaders().toString().length();
	}

	public long getRequestTime() {
		return requestTime;
	}

	public long getAge() {
		return ageValue;
	}

	public long getDate() {
		return dateValue;
	}

	public long getMaxAge() {
		return maxAgeValue;
	}

	public long getExpires() {
		return expiresValue;
	}

	public void setExpires(long expires) {
		expiresValue = expires;
	}

	public long getLastModified() {
		return lastModifiedValue;
	}

	public long getLastAccessed() {
		return lastAccessed;
	}

	public void setLastAccessed(long lastAccessed) {
		this.lastAccessed = lastAccessed;
	}

	/** The status, headers and body of a response, and when it arrived. */
	public static class Response implements Serializable {
		private int code;
		private String message;
		private HeaderMap headers;
		private byte[] body;
		private long responseTime;

		public Response(int code, String message, HeaderMap headers, byte[] body, long responseTime) {
			this.code = code;
			this.message = message;
			this.headers = headers;
			this.body = body;
			this.responseTime = responseTime;
		}

		public int getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}

		public HeaderMap getHeaders() {
			return headers;
		}

		public byte[] getBody() {
			return body;
		}

		public long getResponseTime() {
			return responseTime;
		}
	}
}
