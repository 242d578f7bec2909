/*
 * Runs ice.browser.Main in a child JVM with the test classpath and checks its merged output. Most
 * checks are on the lines ProbeModule prints as pages show or fail and as it closes the windows.
 * Each child gets the temporary directory as home and working directory, plus a hosts file that
 * maps only localhost. run fails the test when the child does not end within 60 s or exits with a
 * nonzero code.
 */
package ice.browser;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the browser from its main class, each time in a JVM of its own.
 */
public class MainTest {
	@TempDir
	Path dir;

	private String run(String... args) throws Exception {
		// With jdk.net.hosts.file set, the child's name lookups use only this file, so any host
		// name but localhost fails to resolve.
		Path hosts = dir.resolve("hosts");
		Files.write(hosts, "127.0.0.1 localhost\n".getBytes());
		List<String> cmd = new ArrayList<String>(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"),
			"-Duser.home=" + dir, "-Djdk.net.hosts.file=" + hosts));
		cmd.addAll(Arrays.asList(args));
		// Merging stderr into stdout puts error messages and printed lines into one string for the
		// assertions.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the browser did not end");
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.exitValue(), out);
		return out;
	}

	private Path page(String name, String title) throws Exception {
		Path f = dir.resolve(name);
		Files.write(f, ("<html><head><title>" + title + "</title></head><body><a href=\"x.html\">x</a></body></html>").getBytes());
		return f;
	}

	@Test
	void helpPrintsTheOptionsAndStartsNothing() throws Exception {
		// --help wins over the other arguments; the absence of a module line shows that
		// ProbeModule was never loaded.
		String out = run("ice.browser.Main", "--help", "-m:ProbeModule", page("a.html", "A").toString());
		assertTrue(out.contains("-t:XXX    names toolkit to use"), out);
		assertFalse(out.contains("module"), out);
	}

	@Test
	void unknownToolkitEndsWithItsMessage() throws Exception {
		// With an unknown toolkit the browser still exits with 0 and prints the toolkit it could
		// not run.
		String out = run("-Dice.debug.trace=true", "ice.browser.Main", "-t:none", "-m:ProbeModule");
		assertTrue(out.contains("Could not run browser for toolkit \"none\""), out);
	}

	@Test
	void awtBrowserShowsEachPageInAWindowAndEndsWhenTheyClose() throws Exception {
		String a = page("a.html", "Page A").toString();
		String b = page("b.html", "Page B").toString();
		// NoSuchModule comes before ProbeModule, so passing shows that a module which cannot be
		// loaded does not stop the next one. The module true line means ProbeModule was given a
		// storage.
		String out = run("ice.browser.Main", "-nosm", "-w500", "-h400", "-m:NoSuchModule", "-m:ProbeModule", a, b);
		assertTrue(out.contains("module true"), out);
		// With the AWT toolkit each page gets its own viewport and frame at the -w and -h size.
		// The viewports left 0 line comes from ProbeModule's shutdown hook after the frames were
		// closed.
		assertTrue(out.contains("shown icemain0 file://localhost" + a), out);
		assertTrue(out.contains("shown icemain1 file://localhost" + b), out);
		assertTrue(out.contains("window Page A 500x400"), out);
		assertTrue(out.contains("window Page B 500x400"), out);
		assertTrue(out.contains("viewports left 0"), out);
	}

	@Test
	void swingBrowserShowsThePagesInOneFrame() throws Exception {
		String a = page("a.html", "Page A").toString();
		String b = page("b.html", "Page B").toString();
		// The Swing frame's title ends in (Swing) and is printed with its 700x500 size.
		String out = run("ice.browser.Main", "-nosm", "-t:swing", "-w700", "-h500", "-m:ProbeModule", a, b);
		assertTrue(out.contains("shown icemain0 file://localhost" + a), out);
		assertTrue(out.contains("shown icemain1 file://localhost" + b), out);
		assertTrue(out.contains(" (Swing) 700x500"), out);
		assertTrue(out.contains("viewports left 0"), out);
	}

	@Test
	void withoutPagesTheHomePageIsTriedAndItsFailureAlerted() throws Exception {
		// probe.pages=1 makes ProbeModule act after the single home page attempt, which is
		// expected to fail and raise an Alert.
		String out = run("-Dprobe.pages=1", "ice.browser.Main", "-nosm", "-m:ProbeModule");
		assertTrue(out.contains("failed icemain0 " + Main.HOME_URL), out);
		assertTrue(out.contains("dialog Alert"), out);
	}

	@Test
	void detourSendsRequestsThroughTheBrowsersOwnClient() throws Exception {
		final List<String> seen = new ArrayList<String>();
		// Port 0 takes a free port; the handler records each request's User-Agent and
		// Accept-Language headers.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				seen.add(ex.getRequestHeaders().getFirst("User-Agent") + " | "
					+ ex.getRequestHeaders().getFirst("Accept-Language"));
				byte[] body = "<html><head><title>Served</title></head><body>hi</body></html>".getBytes();
				ex.getResponseHeaders().set("Content-Type", "text/html");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			// The page is loaded once plainly and once with ice.browser.http.detour and the ns6
			// client name.
			run("-Dprobe.pages=1", "ice.browser.Main", "-nosm", "-m:ProbeModule", url);
			run("-Dprobe.pages=1", "-Dice.browser.http.detour=true", "ice.browser.Main", "-nosm", "-c:ns6",
				"-m:ProbeModule", url);
		} finally {
			server.stop(0);
		}
		assertEquals(2, seen.size(), seen.toString());
		// A missing header concatenates as "null", so the first request carried no
		// Accept-Language; the detoured one sent the ns6 agent and some language.
		assertEquals("Mozilla/4.0 (compatible; ib) | null", seen.get(0));
		assertTrue(seen.get(1).startsWith("Mozilla/4.0 (compatible; ns6) | "), seen.toString());
		assertNotEquals("null", seen.get(1).substring(seen.get(1).indexOf("| ") + 2));
	}
}
