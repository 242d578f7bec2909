// Stand-in for the SSL library's distinguished name: the JDK's X500Principal.
package ice.cert;

import javax.security.auth.x500.X500Principal;

public class X500Name {
	private X500Principal principal;

	public X500Name(X500Principal principal) {
		this.principal = principal;
	}

	public boolean equals(Object o) {
		return o instanceof X500Name && principal.equals(((X500Name)o).principal);
	}

	public int hashCode() {
		return principal.hashCode();
	}
}
