// Stand-in for the engine's proxy: a host and port and the credentials it last accepted.
package ice.net.proxy;

import ice.net.Authentication;
import ice.net.Indirect;

public class Proxy implements Indirect {
	private String protocol;
	private String host;
	private int port;
	private Authentication authentication;

	public Proxy(String protocol, String host, int port) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public Authentication getAuthentication() {
		return authentication;
	}

	public void setAuthentication(Authentication authentication) {
		this.authentication = authentication;
	}
}
