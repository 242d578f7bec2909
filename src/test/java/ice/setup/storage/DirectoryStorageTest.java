package ice.setup.storage;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests DirectoryStorage in two ways. The first points user.home at a JUnit temporary folder, so
 * that inHomeDir resolves below it, then overwrites one entry and checks both the bytes returned
 * and the file on disk. The second covers nested names, writes of a slice given by offset and
 * length, null for a missing entry, and the rejection of names that resolve outside the storage
 * folder.
 */
public class DirectoryStorageTest {
	@TempDir
	Path home;

	@Test
	void entriesRoundTripUnderTheHomeFolder() throws Exception {
		String old = System.getProperty("user.home");
		// user.home is shared by the whole JVM, so the finally block puts the old value back for
		// other tests.
		System.setProperty("user.home", home.toString());
		try {
			DirectoryStorage storage = DirectoryStorage.inHomeDir("Vendor/App");
			storage.set("settings", "one".getBytes());
			storage.set("settings", "two".getBytes());
			assertEquals("two", new String(storage.get("settings")));
			assertArrayEquals("two".getBytes(), Files.readAllBytes(home.resolve("Vendor/App/settings")));
		} finally {
			System.setProperty("user.home", old);
		}
	}

	@Test
	void nestedMissingAndEscapingNames() throws Exception {
		DirectoryStorage storage = new DirectoryStorage(home.toString(), "store");
		// Offset 1 and length 2 of {1, 2, 3, 4} must store only {2, 3}.
		storage.set("ssl/certs/site.crt", new byte[] {1, 2, 3, 4}, 1, 2);
		assertArrayEquals(new byte[] {2, 3}, storage.get("ssl/certs/site.crt"));
		assertNull(storage.get("ssl/none"));
		assertThrows(IllegalArgumentException.class, () -> storage.set("../outside", new byte[1]));
		// This name resolves to home/store2/x, a sibling folder whose name begins with "store", so
		// a check on the path's string prefix alone would wrongly accept it.
		assertThrows(IllegalArgumentException.class, () -> storage.get("a/../../store2/x"));
		// Checks that the rejected write left no file behind in the temporary folder.
		assertFalse(new File(home.toFile(), "outside").exists());
	}
}
