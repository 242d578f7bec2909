/*
 * Reads the socket timeout and Nagle flag from its settings object at each call. Two managers are
 * equal when both values match, whatever settings objects back them.
 */
package ice.net;

/**
	Gives connections their socket timeout and Nagle setting.
*/
public class ConnectionManager {
	private ConnectionManagerSettings settings;

	public ConnectionManager(ConnectionManagerSettings settings) {
		this.settings = settings;
	}

	public int getSoTimeout() {
		return settings.getSoTimeout();
	}

	public boolean isNagleEnabled() {
		return settings.isNagleEnabled();
	}

	public boolean equals(Object object) {
		return object instanceof ConnectionManager
			&& ((ConnectionManager)object).getSoTimeout() == getSoTimeout()
			&& ((ConnectionManager)object).isNagleEnabled() == isNagleEnabled();
	}
}
