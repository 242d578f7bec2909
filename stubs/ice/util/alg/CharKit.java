// Stand-in for the engine's character helpers.
package ice.util.alg;

import java.util.Vector;

public class CharKit {
	/** The parts of str between the separators, empty parts included. */
	public static String[] split(char separator, String str) {
		Vector parts = new Vector();
		int start = 0;
		for (int i = str.indexOf(separator); i >= 0; i = str.indexOf(separator, start)) {
			parts.addElement(str.substring(start, i));
			start = i + 1;
		}
		parts.addElement(str.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
