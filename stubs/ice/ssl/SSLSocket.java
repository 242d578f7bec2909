// Stand-in for the SSL library's client socket, over a JSSE socket.
package ice.ssl;

import ice.cert.X500Name;
import ice.cert.X509Certificate;
import ice.util.io.DataStorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

public class SSLSocket extends Socket {
	private static DataStorage dataStorage;
	private static boolean useSecureRandom;
	private static CertificateCallback certificateCallback;

	String host;
	private CertificateManager certificateManager;
	private javax.net.ssl.SSLSocket socket;
	private boolean asked;
	private X509Certificate[] chain;
	private PrivateKey key;

	public SSLSocket(InetAddress address, int port) throws IOException {
		this(new Socket(address, port), address.toString().startsWith("/")
			? address.getHostAddress() : address.toString().substring(0, address.toString().indexOf('/')));
	}

	/** Speaks TLS with host over a socket already connected to it, such as a proxy tunnel. */
	public SSLSocket(Socket tunnel, String host) throws IOException {
		this.host = host;
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(new KeyManager[] { new Keys() }, new TrustManager[] { new Trust() },
				useSecureRandom ? new SecureRandom() : null);
			socket = (javax.net.ssl.SSLSocket)context.getSocketFactory().createSocket(tunnel, host, tunnel.getPort(), true);
		} catch (GeneralSecurityException e) {
			tunnel.close();
			throw new IOException(e.toString());
		}
	}

	public static void setDataStorage(DataStorage storage) {
		dataStorage = storage;
	}

	public static void setUseSecureRandom(boolean use) {
		useSecureRandom = use;
	}

	public static void setCertificateCallback(CertificateCallback callback) {
		certificateCallback = callback;
	}

	public void setCertificateManager(CertificateManager manager) {
		certificateManager = manager;
	}

	private CertificateManager getManager() {
		return certificateManager != null ? certificateManager : CertificateManager.getCertificateManager();
	}

	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	public void setSoTimeout(int timeout) throws SocketException {
		socket.setSoTimeout(timeout);
	}

	public void setTcpNoDelay(boolean on) throws SocketException {
		socket.setTcpNoDelay(on);
	}

	public void close() throws IOException {
		socket.close();
	}

	private static X509Certificate[] wrap(java.security.cert.X509Certificate[] certificates) {
		X509Certificate[] chain = new X509Certificate[certificates.length];
		for (int i = 0; i < chain.length; i++) chain[i] = new X509Certificate(certificates[i]);
		return chain;
	}

	class Trust implements X509TrustManager {
		public void checkServerTrusted(java.security.cert.X509Certificate[] certificates, String authType)
				throws CertificateException {
			X509Certificate[] chain = wrap(certificates);
			if (!getManager().isTrusted(chain, SSLSocket.this)
					&& (certificateCallback == null || !certificateCallback.acceptCertificate(chain, SSLSocket.this))) {
				throw new CertificateException("server certificate refused");
			}
		}

		public void checkClientTrusted(java.security.cert.X509Certificate[] certificates, String authType)
				throws CertificateException {
			throw new CertificateException("client sockets only");
		}

		public java.security.cert.X509Certificate[] getAcceptedIssuers() {
			return new java.security.cert.X509Certificate[0];
		}
	}

	/* Chooses once per connection: a chain of the sign list, else the callback's. */
	class Keys implements X509KeyManager {
		public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket s) {
			if (!asked) {
				asked = true;
				X500Name[] authorities = new X500Name[issuers == null ? 0 : issuers.length];
				for (int i = 0; i < authorities.length; i++) authorities[i] = new X500Name((X500Principal)issuers[i]);
				ClientCertificateList signList = getManager().getSignList();
				X509Certificate[] signed = signList.match(authorities);
				if (signed.length > 0) {
					chain = signList.getCertificateChain(signed[0]);
					key = signList.getPrivateKey(signed[0]);
				} else if (certificateCallback != null && (chain = certificateCallback.selectName(authorities)) != null) {
					key = certificateCallback.supplyPrivateKey(chain[0]);
				}
			}
			for (int i = 0; key != null && chain != null && i < keyType.length; i++) {
				if (keyType[i].equals(key.getAlgorithm())) return "client";
			}
			return null;
		}

		public java.security.cert.X509Certificate[] getCertificateChain(String alias) {
			java.security.cert.X509Certificate[] certificates = new java.security.cert.X509Certificate[chain.length];
			for (int i = 0; i < chain.length; i++) certificates[i] = chain[i].getCertificate();
			return certificates;
		}

		public PrivateKey getPrivateKey(String alias) {
			return key;
		}

		public String[] getClientAliases(String keyType, Principal[] issuers) {
			return null;
		}

		public String chooseServerAlias(String keyType, Principal[] issuers, Socket s) {
			return null;
		}

		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return null;
		}
	}
}
