// Stand-in for the engine's security helpers.
package ice.util.security;

import ice.util.Defs;

public class SecurityKit {
	/** True where the runtime has Java 2 security (access controller and policies). */
	public static boolean usesJava2Security() {
		return Defs.getClass("java.security.AccessController") != null;
	}

	public static void installDefaultSecurityManager() {
		System.setSecurityManager(new SecurityManager());
	}
}
