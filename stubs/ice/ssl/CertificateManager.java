// Stand-in for the SSL library's certificate store: CAs, trusted sites, client certificates.
package ice.ssl;

import ice.cert.X500Name;
import ice.cert.X509Certificate;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertificateManager {
	private static CertificateManager certificateManager = new CertificateManager();
	private ServerCertificateList caList;
	private ServerCertificateList trustedSites = new ServerCertificateList();
	private ClientCertificateList clientCertificates = new ClientCertificateList();
	private ClientCertificateList signList = new ClientCertificateList();

	public static CertificateManager getCertificateManager() {
		return certificateManager;
	}

	public static void setCertificateManager(CertificateManager manager) {
		certificateManager = manager;
	}

	public synchronized ServerCertificateList getCAList() {
		if (caList == null) {
			caList = new ServerCertificateList();
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore)null);
				java.security.cert.X509Certificate[] cas = ((X509TrustManager)factory.getTrustManagers()[0]).getAcceptedIssuers();
				for (int i = 0; i < cas.length; i++) caList.addCertificate(new X509Certificate(cas[i]));
			} catch (Exception e) {
				caList = null;
				return new ServerCertificateList();
			}
		}
		return caList;
	}

	public void setCAList(ServerCertificateList list) {
		caList = list;
	}

	public ServerCertificateList getTrustedSites() {
		return trustedSites;
	}

	public void setTrustedSites(ServerCertificateList list) {
		trustedSites = list;
	}

	public ClientCertificateList getClientCertificates() {
		return clientCertificates;
	}

	public void setClientCertificates(ClientCertificateList list) {
		clientCertificates = list;
	}

	public ClientCertificateList getSignList() {
		return signList;
	}

	/** The client certificates whose chain has an issuer among the authorities. */
	public X509Certificate[] matchIssuers(X500Name[] authorities) {
		return clientCertificates.match(authorities);
	}

	/** One entry for each problem: out of its dates, not from a trusted CA, not naming the host. */
	public CertificateErrorInfo[] getErrorInfo(X509Certificate[] chain, SSLSocket socket) {
		Vector errors = new Vector();
		for (int i = 0; i < chain.length; i++) {
			try {
				chain[i].getCertificate().checkValidity();
			} catch (CertificateException e) {
				errors.addElement(new CertificateErrorInfo("The certificate of " + chain[i].getSubjectDN().getName()
					+ " has expired or is not yet valid.\n"));
				break;
			}
		}
		if (!issuerTrusted(chain)) errors.addElement(new CertificateErrorInfo("The certificate is not issued by a trusted authority.\n"));
		if (socket != null && !namesHost(chain[0].getCertificate(), socket.host)) {
			errors.addElement(new CertificateErrorInfo("The certificate is not for the host " + socket.host + ".\n"));
		}
		CertificateErrorInfo[] result = new CertificateErrorInfo[errors.size()];
		errors.copyInto(result);
		return result;
	}

	boolean isTrusted(X509Certificate[] chain, SSLSocket socket) {
		return trustedSites.certificates.contains(chain[0]) || getErrorInfo(chain, socket).length == 0;
	}

	/* True when a certificate of the chain is a CA of the list or signed by one, and each below it
	   is signed by the next. */
	private boolean issuerTrusted(X509Certificate[] chain) {
		Vector cas = getCAList().certificates;
		for (int i = 0; i < chain.length; i++) {
			if (cas.contains(chain[i])) return true;
			for (int j = 0; j < cas.size(); j++) {
				if (signs(((X509Certificate)cas.elementAt(j)).getCertificate(), chain[i].getCertificate())) return true;
			}
			if (i + 1 == chain.length || chain[i + 1].getCertificate().getBasicConstraints() < 0
					|| !signs(chain[i + 1].getCertificate(), chain[i].getCertificate())) return false;
		}
		return false;
	}

	private static boolean signs(java.security.cert.X509Certificate issuer, java.security.cert.X509Certificate certificate) {
		if (!issuer.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) return false;
		try {
			certificate.verify(issuer.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/* The host against the DNS and IP alternative names and the common name; "*." covers one label. */
	private static boolean namesHost(java.security.cert.X509Certificate certificate, String host) {
		Vector names = new Vector();
		try {
			if (certificate.getSubjectAlternativeNames() != null) {
				for (Iterator i = certificate.getSubjectAlternativeNames().iterator(); i.hasNext(); ) {
					List name = (List)i.next();
					if (((Integer)name.get(0)).intValue() == 2 || ((Integer)name.get(0)).intValue() == 7) names.addElement(name.get(1));
				}
			}
			for (Iterator i = new LdapName(certificate.getSubjectX500Principal().getName()).getRdns().iterator(); i.hasNext(); ) {
				Rdn rdn = (Rdn)i.next();
				if (rdn.getType().equalsIgnoreCase("CN")) names.addElement(String.valueOf(rdn.getValue()));
			}
		} catch (Exception e) {
		}
		for (int i = 0; i < names.size(); i++) {
			String name = (String)names.elementAt(i);
			int dot = host.indexOf('.');
			if (name.equalsIgnoreCase(host)
					|| name.startsWith("*.") && dot > 0 && name.substring(1).equalsIgnoreCase(host.substring(dot))) return true;
		}
		return false;
	}
}
