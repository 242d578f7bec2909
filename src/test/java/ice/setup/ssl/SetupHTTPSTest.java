/*
 * Checks the HTTPS setup against two local HttpsServers that use the same self-signed server key
 * made by keytool. One of them demands a client certificate and trusts only the client's
 * self-signed one. run starts SetupHTTPS again on a DirectoryStorage in the temporary directory,
 * filled with PEM entries under ssl/ names. fetch opens the connection on a background thread, and
 * press meanwhile finds the dialog that the connection raised, fills it and clicks a button. The
 * tests cover prompting for an untrusted server, client certificates with an encrypted key,
 * tunnelling through an authenticating proxy, and copying settings.
 */
package ice.setup.ssl;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.*;
import ice.https.HttpsURLConnectionSettings;
import ice.net.AuthenticationManager;
import ice.net.HttpURLConnectionSettings;
import ice.setup.net.SetupHTTP;
import ice.setup.storage.DirectoryStorage;
import ice.ssl.CertificateManager;
import ice.util.net.URLStreamHandlerFactory;
import java.awt.*;
import java.awt.event.ActionEvent;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.security.cert.Certificate;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import javax.crypto.*;
import javax.crypto.spec.*;
import javax.net.ssl.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class SetupHTTPSTest {
	/**
	 * Must match the store and key passwords given to keytool.
	 */
	static final char[] PW = "secret".toCharArray();
	/**
	 * A static TempDir is shared by all tests in the class, so storages are kept apart only by the
	 * names given to run.
	 */
	@TempDir static Path dir;
	static HttpsServer server, clientAuthServer;
	static Certificate serverCert;
	static KeyStore client;

	@BeforeAll
	static void start() throws Exception {
		// The IP subject alternative name lets the server certificate match URLs that use
		// 127.0.0.1.
		KeyStore keys = keyStore("server", "CN=127.0.0.1", "san=ip:127.0.0.1");
		client = keyStore("client", "CN=Ann", "ku=digitalSignature");
		serverCert = keys.getCertificate("server");
		// An empty PKCS12 store loaded with null, holding only the client certificate, so the
		// client-auth server accepts just that one.
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null);
		trust.setCertificateEntry("ann", client.getCertificate("client"));
		server = server(keys, trust, false);
		clientAuthServer = server(keys, trust, true);
		SetupHTTP.init(null);
	}

	/**
	 * Runs keytool as a separate process and fails the test unless it exits with 0; the key pair
	 * is valid for two days.
	 */
	static KeyStore keyStore(String alias, String name, String ext) throws Exception {
		Path file = dir.resolve(alias + ".p12");
		Process p = new ProcessBuilder("keytool", "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-dname", name,
			"-ext", ext, "-validity", "2", "-storetype", "PKCS12", "-keystore", file.toString(),
			"-storepass", "secret", "-keypass", "secret").inheritIO().start();
		assertEquals(0, p.waitFor());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(file)) { ks.load(in, PW); }
		return ks;
	}

	static HttpsServer server(KeyStore keys, KeyStore trust, boolean needClientAuth) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
		kmf.init(keys, PW);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(trust);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(context) {
			// Called for each new connection; setNeedClientAuth decides whether the handshake
			// demands a client certificate.
			public void configure(HttpsParameters p) {
				SSLParameters params = context.getDefaultSSLParameters();
				params.setNeedClientAuth(needClientAuth);
				p.setSSLParameters(params);
			}
		});
		s.createContext("/", ex -> {
			// With client auth the peer's principal name is appended, giving for example "secure
			// CN=Ann".
			String peer = needClientAuth ? " " + ((HttpsExchange)ex).getSSLSession().getPeerPrincipal().getName() : "";
			byte[] page = ("secure" + peer).getBytes();
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		s.start();
		return s;
	}

	@AfterAll
	static void stop() {
		server.stop(0);
		clientAuthServer.stop(0);
	}

	/* A new run: SetupHTTPS on a storage holding the given entries. */
	static DirectoryStorage run(String name, String... entries) throws IOException {
		DirectoryStorage storage = new DirectoryStorage(dir.toString(), name);
		// Entries come in name and content pairs; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < entries.length; i += 2) storage.set(entries[i], entries[i + 1].getBytes());
		SetupHTTPS.init(storage);
		return storage;
	}

	/**
	 * The connection runs on a background thread because the handshake can wait on a dialog; the
	 * future yields "code body".
	 */
	static Future<String> fetch(HttpsServer s) {
		FutureTask<String> task = new FutureTask<>(() -> {
			URL url = new URL(null, "https://127.0.0.1:" + s.getAddress().getPort() + "/",
				new URLStreamHandlerFactory().createURLStreamHandler("https"));
			HttpURLConnection c = (HttpURLConnection)url.openConnection();
			assertInstanceOf(ice.https.HttpsURLConnection.class, c);
			return c.getResponseCode() + " " + new String(c.getInputStream().readAllBytes());
		});
		new Thread(task).start();
		return task;
	}

	/* Waits for a dialog with the button, fills its text fields in order, presses the button and
	   returns the dialog's text area, if any. */
	static String press(String label, String... texts) throws Exception {
		// Polls up to 100 times at 100 ms. In each showing Dialog it fills the TextFields in order
		// from texts, too few texts throw ArrayIndexOutOfBoundsException, and the last TextArea's
		// text is kept. Dialogs without the wanted button are skipped.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (!(w instanceof Dialog) || !w.isShowing()) continue;
				List<Component> all = new ArrayList<>();
				collect((Container)w, all);
				Button button = null;
				String text = "";
				int field = 0;
				for (Component c : all) {
					if (c instanceof Button && ((Button)c).getLabel().equals(label)) button = (Button)c;
					if (c instanceof TextArea) text = ((TextArea)c).getText();
					if (c instanceof TextField) ((TextField)c).setText(texts[field++]);
				}
				if (button == null) continue;
				Button b = button;
				EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
				return text;
			}
		}
		// fail always throws; its generic return type just lets it stand in the return statement.
		return fail("no dialog with " + label);
	}

	static void collect(Container c, List<Component> all) {
		for (Component k : c.getComponents()) {
			all.add(k);
			if (k instanceof Container) collect((Container)k, all);
		}
	}

	static String pem(String type, byte[] der) {
		// The MIME encoder breaks the Base64 body into lines of at most 76 characters, as PEM
		// readers expect.
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + type + "-----\n";
	}

	@Test
	void asksAboutUntrustedServerAndKeepsForeverInStorage() throws Exception {
		DirectoryStorage storage = run("untrusted");
		Future<String> rejected = fetch(server);
		String text = press("Reject");
		assertTrue(text.contains("not issued by a trusted authority"), text);
		assertTrue(text.contains("Issuer\nCN=127.0.0.1") && text.contains("Subject\nCN=127.0.0.1"), text);
		assertThrows(ExecutionException.class, () -> rejected.get(10, TimeUnit.SECONDS));

		Future<String> session = fetch(server);
		// Accepting for this session lets the next fetch through without a dialog but stores
		// nothing.
		press("Accept for this session");
		assertEquals("200 secure", session.get(10, TimeUnit.SECONDS));
		assertEquals("200 secure", fetch(server).get(10, TimeUnit.SECONDS));
		assertNull(storage.get("ssl/trustedsites.crt"));

		// A fresh run forgets the session trust and prompts again; Accept forever writes
		// ssl/trustedsites.crt, which the third run then trusts without any dialog.
		run("untrusted");
		Future<String> forever = fetch(server);
		press("Accept forever");
		assertEquals("200 secure", forever.get(10, TimeUnit.SECONDS));
		assertNotNull(storage.get("ssl/trustedsites.crt"));
		run("untrusted");
		assertEquals("200 secure", fetch(server).get(10, TimeUnit.SECONDS));
	}

	@Test
	void sendsClientCertificateChosenAfterPassword() throws Exception {
		String algorithm = "PBEWithSHA1AndDESede";
		// Encrypts the client's private key with password "pw", an all-zero eight-byte salt and
		// 1000 iterations, then wraps it as DER EncryptedPrivateKeyInfo.
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec("pw".toCharArray())),
			new PBEParameterSpec(new byte[8], 1000));
		byte[] key = new EncryptedPrivateKeyInfo(cipher.getParameters(),
			cipher.doFinal(client.getKey("client", PW).getEncoded())).getEncoded();
		// The server certificate is seeded as trusted so no untrusted-server prompt appears;
		// clientcerts.crt holds the client certificate followed by its encrypted key.
		run("client", "ssl/trustedsites.crt", pem("CERTIFICATE", serverCert.getEncoded()), "ssl/clientcerts.crt",
			pem("CERTIFICATE", client.getCertificate("client").getEncoded()) + pem("ENCRYPTED PRIVATE KEY", key));
		Future<String> page = fetch(clientAuthServer);
		// First the password dialog gets "pw", then the Sign dialog confirms; the server echoing
		// CN=Ann proves the certificate was sent.
		press("OK", "pw");
		press("Sign");
		assertEquals("200 secure CN=Ann", page.get(10, TimeUnit.SECONDS));
	}

	@Test
	void tunnelsThroughProxyAfterProxyAuthentication() throws Exception {
		run("proxy", "ssl/trustedsites.crt", pem("CERTIFICATE", serverCert.getEncoded()));
		// Synchronized list because the proxy thread adds to it while the test thread reads it.
		List<String> requests = new Vector<>();
		ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try {
				// Reads each request one byte at a time up to the blank line. Without the right
				// Proxy-Authorization it answers 407 and closes; otherwise it answers 200 and
				// relays bytes both ways to the server, one tunnel at a time.
				while (true) {
					Socket s = proxy.accept();
					InputStream in = s.getInputStream();
					String request = "";
					while (!request.endsWith("\r\n\r\n")) request += (char)in.read();
					requests.add(request);
					if (!request.contains("Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString("ann:pw".getBytes()))) {
						s.getOutputStream().write("HTTP/1.0 407 Who\r\nProxy-Authenticate: Basic realm=\"p\"\r\n\r\n".getBytes());
						s.close();
						continue;
					}
					s.getOutputStream().write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes());
					Socket target = new Socket("127.0.0.1", server.getAddress().getPort());
					// Client-to-server bytes are copied on a second thread while this thread
					// copies server-to-client until the server closes.
					new Thread(() -> { try { in.transferTo(target.getOutputStream()); } catch (IOException e) { } }).start();
					target.getInputStream().transferTo(s.getOutputStream());
					s.close();
				}
			} catch (IOException e) {
			}
		}).start();
		// These system properties send the https connection through the proxy; proxyHost is
		// cleared in the finally block.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + proxy.getLocalPort());
		try {
			Future<String> page = fetch(server);
			press("OK", "ann", "pw");
			assertEquals("200 secure", page.get(10, TimeUnit.SECONDS));
			// Two CONNECT requests: the first without credentials got 407, and the second was sent
			// after the dialog received ann and pw.
			assertEquals(2, requests.size());
			assertTrue(requests.get(0).startsWith("CONNECT 127.0.0.1:" + server.getAddress().getPort()));
			assertFalse(requests.get(0).contains("Proxy-Authorization"));

			// Answers every request with 502 until the client closes, so a tunnel through this
			// port can never be opened.
			ServerSocket gateway = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
			new Thread(() -> {
				try (Socket s = gateway.accept()) {
					InputStream in = s.getInputStream();
					for (String request = ""; ; request = "") {
						while (!request.endsWith("\r\n\r\n")) {
							int c = in.read();
							if (c == -1) return;
							request += (char)c;
						}
						s.getOutputStream().write("HTTP/1.0 502 Bad Gateway\r\n\r\n".getBytes());
					}
				} catch (IOException e) {
				}
			}).start();
			System.setProperty("https.proxyPort", "" + gateway.getLocalPort());
			assertThrows(ExecutionException.class, () -> fetch(server).get(10, TimeUnit.SECONDS), "a refused tunnel fails");
			gateway.close();
		} finally {
			System.clearProperty("https.proxyHost");
			proxy.close();
		}
	}

	@Test
	void httpsSettingsCopyOthersAndCheckTheirTypes() {
		HttpURLConnectionSettings http = new HttpURLConnectionSettings();
		http.setAuthenticationManager(new AuthenticationManager());
		http.setRedirectsEnabled(false);
		http.setHttpVersion("HTTP/1.1");
		// Copying keeps the same authentication manager and the redirect flag, but the version
		// becomes the https default HTTP/1.0 instead of the copied HTTP/1.1.
		HttpsURLConnectionSettings https = new HttpsURLConnectionSettings(http);
		assertSame(http.getAuthenticationManager(), https.getAuthenticationManager());
		assertFalse(https.areRedirectsEnabled());
		assertEquals("HTTP/1.0", https.getHttpVersion());
		// The default can be raised to HTTP/1.1 and rejects HTTP/2; the finally block puts back
		// HTTP/1.0 so later settings start from it.
		HttpsURLConnectionSettings.setDefaultHttpsVersion("HTTP/1.1");
		try {
			assertEquals("HTTP/1.1", new HttpsURLConnectionSettings().getHttpVersion());
			assertThrows(IllegalArgumentException.class, () -> HttpsURLConnectionSettings.setDefaultHttpsVersion("HTTP/2"));
		} finally {
			HttpsURLConnectionSettings.setDefaultHttpsVersion("HTTP/1.0");
		}
		// Any argument that is not a CertificateManager is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> https.setCertificateManager("not a manager"));
		CertificateManager manager = new CertificateManager();
		https.setCertificateManager(manager);
		assertSame(manager, https.getCertificateManager());
	}
}
