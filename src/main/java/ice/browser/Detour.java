package ice.browser;

import ice.setup.net.SetupHTTP;
import ice.setup.ssl.SetupHTTPS;
import ice.setup.storage.DirectoryStorage;
import ice.storm.StormBase;

/**
 * Routes http and https through the browser's own client, once per run.
 */
public class Detour {

    private static Detour instance;

    private Detour() {
	DirectoryStorage storage = DirectoryStorage.inHomeDir("ExampleVendor/GenericRI");
	SetupHTTP.init(storage);
	SetupHTTPS.init(storage);
    }

    public static synchronized Detour getInstance(StormBase storm) {
	if (instance == null) {
	    instance = new Detour();
	}
	return instance;
    }
}
