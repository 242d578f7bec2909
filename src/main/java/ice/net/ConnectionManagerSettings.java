package ice.net;

import ice.util.Defs;

/**
	Socket settings for a {@link ConnectionManager}, by default from the
	ice.net.soTimeout (milliseconds) and ice.net.nagleEnabled properties.
*/
public class ConnectionManagerSettings {
	private int soTimeout = Integer.parseInt(Defs.sysProperty("ice.net.soTimeout", "60000"));
	private boolean nagleEnabled = Defs.sysPropertyBoolean("ice.net.nagleEnabled", false);

	public int getSoTimeout() {
		return soTimeout;
	}

	public boolean isNagleEnabled() {
		return nagleEnabled;
	}
}
