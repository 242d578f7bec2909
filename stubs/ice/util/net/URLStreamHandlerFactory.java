// Stand-in for the engine's URL stream handler factory: protocols mapped to handler class names.
package ice.util.net;

import ice.debug.Debug;

import java.net.URLStreamHandler;
import java.util.Hashtable;

public class URLStreamHandlerFactory implements java.net.URLStreamHandlerFactory {
	private static Hashtable handlers = new Hashtable();

	public static void addStreamHandler(String protocol, String className) {
		handlers.put(protocol.toLowerCase(), className);
	}

	public static void removeStreamHandler(String protocol) {
		handlers.remove(protocol.toLowerCase());
	}

	/** A new handler of the class named for the protocol, or null to leave it to the JDK. */
	public URLStreamHandler createURLStreamHandler(String protocol) {
		String name = (String)handlers.get(protocol.toLowerCase());
		if (name == null) return null;
		try {
			return (URLStreamHandler)Class.forName(name).newInstance();
		} catch (Exception e) {
			if (Debug.ex) Debug.ex(e);
			return null;
		}
	}
}
