// Stand-in for the SSL library's list of client certificate chains with their private keys.
package ice.ssl;

import ice.cert.PKCS8PrivateKeyFactory;
import ice.cert.X500Name;
import ice.cert.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.util.Vector;

/** In PEM, each chain's certificates (its own first) are followed by its PKCS#8 key. */
public class ClientCertificateList {
	private Vector chains = new Vector();
	private Vector keys = new Vector();

	public void addCertificate(X509Certificate[] chain, PrivateKey key) {
		chains.addElement(chain);
		keys.addElement(key);
	}

	public static ClientCertificateList restoreListFromPEM(InputStream in, PKCS8PrivateKeyFactory factory)
			throws IOException {
		ClientCertificateList list = new ClientCertificateList();
		Vector blocks = ServerCertificateList.readPEM(in);
		Vector chain = new Vector();
		for (int i = 0; i < blocks.size(); i += 2) {
			String type = (String)blocks.elementAt(i);
			byte[] der = (byte[])blocks.elementAt(i + 1);
			if (type.equals("CERTIFICATE")) {
				chain.addElement(ServerCertificateList.toCertificate(der));
			} else if (type.endsWith("PRIVATE KEY") && chain.size() > 0) {
				X509Certificate[] certificates = new X509Certificate[chain.size()];
				chain.copyInto(certificates);
				chain.removeAllElements();
				String algorithm = certificates[0].getCertificate().getPublicKey().getAlgorithm();
				if (factory == null) factory = new PKCS8PrivateKeyFactory(null);
				list.addCertificate(certificates, factory.getPrivateKey(der, type.startsWith("ENCRYPTED"), algorithm));
			}
		}
		return list;
	}

	public X509Certificate[] getCertificateChain(X509Certificate certificate) {
		int i = indexOf(certificate);
		return i < 0 ? null : (X509Certificate[])chains.elementAt(i);
	}

	public PrivateKey getPrivateKey(X509Certificate certificate) {
		int i = indexOf(certificate);
		return i < 0 ? null : (PrivateKey)keys.elementAt(i);
	}

	/** The certificates whose chain has an issuer among the authorities; all when none are given. */
	X509Certificate[] match(X500Name[] authorities) {
		Vector found = new Vector();
		for (int i = 0; i < chains.size(); i++) {
			X509Certificate[] chain = (X509Certificate[])chains.elementAt(i);
			for (int j = 0; j < chain.length; j++) {
				X500Name issuer = new X500Name(chain[j].getCertificate().getIssuerX500Principal());
				boolean known = authorities.length == 0;
				for (int k = 0; k < authorities.length; k++) known |= authorities[k].equals(issuer);
				if (known) {
					found.addElement(chain[0]);
					break;
				}
			}
		}
		X509Certificate[] result = new X509Certificate[found.size()];
		found.copyInto(result);
		return result;
	}

	private int indexOf(X509Certificate certificate) {
		for (int i = 0; i < chains.size(); i++) {
			if (((X509Certificate[])chains.elementAt(i))[0].equals(certificate)) return i;
		}
		return -1;
	}
}
