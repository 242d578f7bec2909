package ice.net;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

/**
	Basic credentials for one realm of a server or proxy. The
	{@link AuthenticationManager} keeps them for later requests.
*/
public class Authentication {
	private String key;
	private boolean proxyAuth;
	private String userName;
	private String password;
	private boolean confirmed;
	private boolean giveUp;
	boolean inProgress;
	boolean kept;

	Authentication(String key, boolean proxyAuth) {
		this.key = key;
		this.proxyAuth = proxyAuth;
	}

	String getKey() {
		return key;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The value of an Authorization or Proxy-Authorization header. */
	public String getAuthString() {
		try {
			return "Basic " + Base64.getEncoder().encodeToString((userName + ":" + password).getBytes("ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public boolean isProxyAuth() {
		return proxyAuth;
	}

	/** True once a server has accepted these credentials. */
	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public boolean giveUp() {
		return giveUp;
	}

	public void setGiveUp(boolean giveUp) {
		this.giveUp = giveUp;
	}

	/** True while the listeners are being asked. */
	public boolean inProgress() {
		return inProgress;
	}

	/** True when the manager no longer keeps these credentials. */
	public boolean isVolatile() {
		return !kept;
	}
}
