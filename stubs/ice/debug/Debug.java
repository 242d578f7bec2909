// Stand-in for the engine's debug switches: trace and exception output, off unless asked for.
package ice.debug;

public class Debug {
	public static boolean trace = Boolean.getBoolean("ice.debug.trace");
	public static boolean ex = Boolean.getBoolean("ice.debug.ex");

	public static void trace(String msg) {
		System.err.println(msg);
	}

	public static void ex(Throwable t) {
		t.printStackTrace();
	}

	public static void p(String msg) {
		System.err.println(msg);
	}
}
