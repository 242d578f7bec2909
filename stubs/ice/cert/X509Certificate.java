// Stand-in for the SSL library's X.509 certificate: the JDK's certificate, compared by its encoding.
package ice.cert;

import java.security.Principal;

public class X509Certificate {
	private java.security.cert.X509Certificate certificate;

	public X509Certificate(java.security.cert.X509Certificate certificate) {
		this.certificate = certificate;
	}

	public java.security.cert.X509Certificate getCertificate() {
		return certificate;
	}

	public Principal getIssuerDN() {
		return certificate.getIssuerX500Principal();
	}

	public Principal getSubjectDN() {
		return certificate.getSubjectX500Principal();
	}

	public boolean equals(Object o) {
		return o instanceof X509Certificate && certificate.equals(((X509Certificate)o).certificate);
	}

	public int hashCode() {
		return certificate.hashCode();
	}
}
