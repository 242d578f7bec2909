// Stand-in for the SSL library's list of server or CA certificates, read and written as PEM.
package ice.ssl;

import ice.cert.X509Certificate;
import ice.util.io.IOKit;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Vector;

public class ServerCertificateList {
	Vector certificates = new Vector();

	public void addCertificate(X509Certificate certificate) {
		if (!certificates.contains(certificate)) certificates.addElement(certificate);
	}

	public static ServerCertificateList restoreListFromPEM(InputStream in) throws IOException {
		ServerCertificateList list = new ServerCertificateList();
		Vector blocks = readPEM(in);
		for (int i = 0; i < blocks.size(); i += 2) {
			if ("CERTIFICATE".equals(blocks.elementAt(i))) list.addCertificate(toCertificate((byte[])blocks.elementAt(i + 1)));
		}
		return list;
	}

	public void saveAsPEM(OutputStream out) throws IOException {
		for (int i = 0; i < certificates.size(); i++) {
			try {
				byte[] der = ((X509Certificate)certificates.elementAt(i)).getCertificate().getEncoded();
				out.write(("-----BEGIN CERTIFICATE-----\n"
					+ Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der)
					+ "\n-----END CERTIFICATE-----\n").getBytes("ISO-8859-1"));
			} catch (GeneralSecurityException e) {
				throw new IOException(e.toString());
			}
		}
	}

	/** The PEM blocks of the stream: each block's type, then its decoded bytes. */
	static Vector readPEM(InputStream in) throws IOException {
		String text = new String(IOKit.readAll(in, 4096), "ISO-8859-1");
		Vector blocks = new Vector();
		int begin, end = 0;
		while ((begin = text.indexOf("-----BEGIN ", end)) >= 0) {
			int dashes = text.indexOf("-----", begin + 11);
			String type = text.substring(begin + 11, dashes);
			end = text.indexOf("-----END " + type + "-----", dashes);
			if (end < 0) throw new IOException("PEM block " + type + " has no end");
			blocks.addElement(type);
			blocks.addElement(Base64.getMimeDecoder().decode(text.substring(dashes + 5, end)));
			end += 14 + type.length();
		}
		return blocks;
	}

	static X509Certificate toCertificate(byte[] der) throws IOException {
		try {
			return new X509Certificate((java.security.cert.X509Certificate)CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der)));
		} catch (GeneralSecurityException e) {
			throw new IOException(e.toString());
		}
	}
}
