package ice.net;

import java.util.EventListener;

/**
	Asked by the {@link AuthenticationManager} for the user name and
	password a server or proxy wants.
*/
public interface AuthenticationListener extends EventListener {
	/** Fills in the event's Authentication, or sets it to give up. */
	public void onAuthenticationEvent(AuthenticationEvent e);
}
