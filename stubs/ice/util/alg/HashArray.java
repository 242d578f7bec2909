// Stand-in for the engine's hash table of shared entries.
package ice.util.alg;

import java.util.Hashtable;

public class HashArray {
	private final Hashtable entries = new Hashtable();

	/** The one object kept for this key, made on the first call. */
	public synchronized Object ensureEntry(Object key) {
		Object entry = entries.get(key);
		if (entry == null) {
			entry = new Object();
			entries.put(key, entry);
		}
		return entry;
	}
}
