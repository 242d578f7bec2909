// Stand-in for the engine's property and reflection helpers.
package ice.util;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class Defs {
	private static final Hashtable props = new Hashtable();

	public static String sysProperty(String name) {
		return sysProperty(name, null);
	}

	public static String sysProperty(String name, String def) {
		String value = (String)props.get(name);
		if (value == null) {
			try {
				value = System.getProperty(name);
			} catch (SecurityException e) {
			}
		}
		return value == null ? def : value;
	}

	public static boolean sysPropertyBoolean(String name, boolean def) {
		String value = sysProperty(name);
		return value == null ? def : value.trim().equalsIgnoreCase("true");
	}

	public static void setProperty(String name, String value) {
		if (value == null) {
			props.remove(name);
		} else {
			props.put(name, value);
		}
	}

	public static void setSystemProperty(String name, String value) {
		props.remove(name);
		try {
			System.setProperty(name, value);
		} catch (SecurityException e) {
			setProperty(name, value);
		}
	}

	/** The class of that name, or null when it cannot be loaded. */
	public static Class getClass(String name) {
		try {
			return Class.forName(name);
		} catch (Throwable e) {
			return null;
		}
	}

	/** The public method of that name and parameter types, or null. */
	public static Method getMethod(Class cl, String name, Class[] params) {
		try {
			return cl.getMethod(name, params);
		} catch (Throwable e) {
			return null;
		}
	}
}
