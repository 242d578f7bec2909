// Stand-in for the engine's stream helpers.
package ice.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOKit {
	/** Reads the stream to its end; sizeHint is the buffer's first size. */
	public static byte[] readAll(InputStream in, int sizeHint) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(Math.max(sizeHint, 16), 0x100000));
		byte[] buf = new byte[0x1000];
		for (int n; (n = in.read(buf)) >= 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
