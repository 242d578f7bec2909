package ice.net;

import java.util.EventObject;

/**
	Carries the {@link Authentication} to fill in to the listeners.
*/
public class AuthenticationEvent extends EventObject {
	private Authentication authentication;

	public AuthenticationEvent(Object source, Authentication authentication) {
		super(source);
		this.authentication = authentication;
	}

	public Authentication getAuthentication() {
		return authentication;
	}
}
