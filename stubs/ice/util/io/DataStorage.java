// Stand-in for the engine's named byte storage.
package ice.util.io;

import java.io.IOException;

public abstract class DataStorage {
	/** The bytes stored under name, or null when there are none. */
	public abstract byte[] get(String name) throws IOException;

	public abstract void set(String name, byte[] bin, int pos, int len) throws IOException;

	public void set(String name, byte[] bin) throws IOException {
		set(name, bin, 0, bin.length);
	}
}
