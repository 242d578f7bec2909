/*
 * Keeps named byte arrays as files under one root directory, one file per entry name. get and set
 * each lock a per-name object and then call resolveFile. resolveFile creates and caches the root
 * on first use, maps the '/'-separated name to nested files, and rejects names that resolve
 * outside the root. get returns null for a missing file, and set replaces the whole file content.
 */
package ice.setup.storage;

import ice.util.Defs;
import ice.util.alg.CharKit;
import ice.util.alg.HashArray;
import ice.util.io.DataStorage;
import ice.util.io.IOKit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DirectoryStorage extends DataStorage {
	public static DirectoryStorage inHomeDir(String dirName) {
		String baseDir = Defs.sysProperty("user.home");
		// Falls back to the working directory when there is no home property or it does not exist.
		if (baseDir == null || new File(baseDir).exists() == false)
			baseDir = Defs.sysProperty("user.dir");
		return new DirectoryStorage(baseDir, dirName);
	}

	private String baseDir;

	private String dirName;

	private File rootDir;

	private final HashArray locks = new HashArray();

	public DirectoryStorage(String baseDir, String dirName) {
		super();
		this.baseDir = baseDir;
		this.dirName = dirName;
	}

	// One shared lock object per entry name
	private Object lockFor(String name) {
		return locks.ensureEntry(name);
	}

	public byte[] get(String name) throws IOException {
		byte[] bin = null;

		synchronized (lockFor(name)) {
			File file = resolveFile(name);

			if (file.exists() == false) return null;

			FileInputStream fis = new FileInputStream(file);
			try {
				long left = file.length();

				// Unknown (zero) length falls back to a default buffer size
				int len = (left == 0) ? 0x1000 : 0x7FFFFFFF & (int) left;
				bin = IOKit.readAll(fis, len);
			} finally {
				fis.close();
			}
		}

		return bin;
	}

	public void set(String name, byte[] bin, int pos, int len)
			throws IOException {
		synchronized (lockFor(name)) {
			File file = resolveFile(name);

			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(bin, pos, len);
			} finally {
				fos.close();
			}
		}
	}

	// Maps a '/'-separated name to a file below the storage root, creating directories as needed
	private File resolveFile(String name) {
		// The root is built once and cached, so later calls skip the exists and mkdirs checks.
		File baseDir = this.rootDir;
		if (baseDir == null) {
			baseDir = new File(this.baseDir, dirName);

			if (baseDir.exists() == false) baseDir.mkdirs();
			this.rootDir = baseDir;
		}

		File parent = baseDir;
		String[] nmLeft = CharKit.split('/', name);
		final int last = nmLeft.length - 1;

		// For "a/b/c", last is 2, parent becomes root/a/b and the file is root/a/b/c.
		if (last > 0)
			for (int i = 0; i != last; i++)
				parent = new File(parent, nmLeft[i]);

		File file = new File(parent, nmLeft[last]);
		// This runs before mkdirs, so a name with ".." that leaves the root fails without creating
		// any directories.
		if (isWithin(baseDir, file) == false)
			throw new IllegalArgumentException("Invalid entry name: " + name);

		if (last > 0 && parent.exists() == false) parent.mkdirs();

		return file;
	}

	private static boolean isWithin(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			// The trailing separator stops a sibling such as "data2" from matching the root
			// "data".
			if (base.endsWith(File.separator) == false) base += File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside the root.
			return false;
		}
	}
}
