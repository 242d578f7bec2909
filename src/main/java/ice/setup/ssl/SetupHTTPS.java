package ice.setup.ssl;

import ice.debug.Debug;
import ice.setup.ssl.certificates.CertificateHandler;
import ice.ssl.CertificateManager;
import ice.ssl.SSLSocket;
import ice.ssl.ServerCertificateList;
import ice.util.io.DataStorage;
import ice.util.net.URLStreamHandlerFactory;

import java.io.IOException;
import java.io.InputStream;

public class SetupHTTPS {

	/**
	 * Setup HTTPS client connections by registering the correct protocol handler and
	 * loading PEM encoded root certificates.
	 * 
	 * @param dataStorage The data storage where we store our ssl stuff.
	 */
	
	public static void init(DataStorage dataStorage) {
		// Setup the DataStorage, needed by ice.ssl:
		SSLSocket.setDataStorage(dataStorage);

		// Use SecureRandom for generated key material
		SSLSocket.setUseSecureRandom(true);

		// Unlike the HTTP setup, the certificate manager below is replaced on every call.
		URLStreamHandlerFactory.addStreamHandler("https", "ice.https.HttpsURLStreamHandler");

		CertificateManager certificateManager = new CertificateManager();
		CertificateManager.setCertificateManager(certificateManager);

		// Load CA list
		InputStream caListStream = null;
		// The leading slash resolves the resource from the classpath root.
		caListStream = SetupHTTPS.class.getResourceAsStream("/ice/ssl/cacerts.crt");
		// A missing resource is only traced, and the manager keeps its own CA list.
		if (caListStream == null) {
			if (Debug.trace)
				Debug.trace(
					"WARNING: could not locate /ice/ssl/cacerts.crt resource with root certificates");
		} else {
			ServerCertificateList caCertificates = null;
			try {
				try {
					caCertificates = ServerCertificateList.restoreListFromPEM(caListStream);
				} finally {
					// The stream is closed even when parsing throws. An IOException from either
					// step is logged, and the CA list stays unchanged.
					caListStream.close();
				}
			} catch (IOException e) {
				if (Debug.ex)
					Debug.ex(e);
				if (Debug.trace)
					Debug.trace("Could not load root certificates:" + e);
			}

			if (caCertificates != null)
				certificateManager.setCAList(caCertificates);
		}

		// Also add our own CertificateCallback
		ice.ssl.SSLSocket.setCertificateCallback(new CertificateHandler(dataStorage));
	}

}
