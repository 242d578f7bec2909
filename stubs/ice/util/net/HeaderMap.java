// Stand-in for the engine's ordered list of message headers, names matched without case.
package ice.util.net;

import java.io.Serializable;
import java.util.Vector;

public class HeaderMap implements Serializable {
	private Vector headers = new Vector();

	/** Replaces every header of that name; a null value removes them. */
	public void putHeader(String name, String value) {
		for (int i = headers.size() - 1; i >= 0; i--) {
			if (((Header)headers.elementAt(i)).name.equalsIgnoreCase(name)) headers.removeElementAt(i);
		}
		if (value != null) addHeader(name, value);
	}

	public void addHeader(String name, String value) {
		headers.addElement(new Header(name, value));
	}

	/** The value of the last header of that name, or null. */
	public String getHeader(String name) {
		for (int i = headers.size() - 1; i >= 0; i--) {
			Header h = (Header)headers.elementAt(i);
			if (h.name.equalsIgnoreCase(name)) return h.value;
		}
		return null;
	}

	public Header[] getHeaders() {
		Header[] a = new Header[headers.size()];
		headers.copyInto(a);
		return a;
	}

	public void clear() {
		headers.removeAllElements();
	}

	public boolean equals(Object o) {
		return o instanceof HeaderMap && headers.equals(((HeaderMap)o).headers);
	}

	public String toString() {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < headers.size(); i++) s.append(headers.elementAt(i)).append("\r\n");
		return s.toString();
	}

	public static class Header implements Serializable {
		private String name;
		private String value;

		public Header(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public boolean equals(Object o) {
			return o instanceof Header && name.equalsIgnoreCase(((Header)o).name) && value.equals(((Header)o).value);
		}

		public String toString() {
			return name + ": " + value;
		}
	}
}
