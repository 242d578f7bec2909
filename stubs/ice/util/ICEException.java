// Stand-in for the engine's coded I/O error: an IOException naming its module, kind and message.
package ice.util;

import java.io.IOException;

public class ICEException extends IOException {
	public ICEException(int module, int kind, int message) {
		super("error " + module + "." + kind + "." + message);
	}
}
