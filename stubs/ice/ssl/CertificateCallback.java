// Stand-in for the SSL library's callback: asks about untrusted servers and chooses client certificates.
package ice.ssl;

import ice.cert.X500Name;
import ice.cert.X509Certificate;

import java.security.PrivateKey;

public interface CertificateCallback {
	/** True to go on with a server chain that the manager does not trust. */
	boolean acceptCertificate(X509Certificate[] chain, SSLSocket socket);

	/** The client chain for a server that accepts the given issuers, or null for none. */
	X509Certificate[] selectName(X500Name[] authorities);

	PrivateKey supplyPrivateKey(X509Certificate certificate);
}
