/*
 * Runs SherlockEngine against a loopback HttpServer that serves a result page under /search and an
 * update file under /engine.hqx. For each test the mail host and administrator address point at
 * loopback and are put back afterwards. The tests check the hits parsed by GET and by POST, and
 * the request each method sends. They also check that repeated POSTs leave no connections open and
 * that an unused port gives an IOException. A last test checks that the update check keeps a copy
 * and mails only when the file is new or changed.
 */
package com.miralia.util.sherlock;

import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.UniverseConstants;
import com.miralia.util.LoopbackSmtp;

import com.sun.management.UnixOperatingSystemMXBean;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * SherlockEngine against a loopback search engine, with its update check mailing through a
 * loopback SMTP server.
 */
public class SherlockEngineTest
{
	private HttpServer http;
	private String base;
	/** Method, path and body of the last search request. */
	private String[] request;
	/** What the engine's update URL serves. */
	private byte[] update;
	/** Whether the update is sent without a content length. */
	private boolean chunked;
	/**
	 * Mail settings as they were before the test, restored in stop so later tests see the shared
	 * UniverseConstants unchanged.
	 */
	private String oldHost;
	private String oldAdmin;

	@BeforeEach
	public void start() throws IOException
	{
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/search", x -> {
			// Records the request so a test can check how the engine sent the query; the body is
			// read in full before the response is sent.
			request = new String[] { x.getRequestMethod(), x.getRequestURI().toString(),
				new String(x.getRequestBody().readAllBytes(), "ISO-8859-1") };
			// The list holds four links. The first is relative, with a title that spans bold
			// markup and a line break. The second is an absolute link to this server, the third
			// has its anchor never closed, and the fourth uses https; assertHits gives the
			// expected reading of each.
			byte[] page = ("<html><body>top<!-- results --><ul>\r\n"
				+ "<li><a href=\"/doc/1\">First <b>hit</b>\r\n for java</a></li>\r\n"
				+ "<li><a href=\"" + base + "/doc/2\">Second hit</a></li>\r\n"
				+ "<li><a href=\"/doc/3\">Third hit, anchor left open</li>\r\n"
				+ "<li><a href=\"https://127.0.0.1/doc/4\">Fourth hit</a></li>\r\n"
				+ "</ul><!-- end results --></body></html>").getBytes("ISO-8859-1");
			x.getResponseHeaders().set("Content-Type", "text/html");
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		http.createContext("/engine.hqx", x -> {
			// sent in two parts, so that one read gets only the first
			x.sendResponseHeaders(200, chunked ? 0 : update.length);
			OutputStream out = x.getResponseBody();
			// Half the bytes, a 300 ms pause, then the rest, so a reader that stopped after one
			// read would keep a short copy.
			out.write(update, 0, update.length / 2);
			out.flush();
			try { Thread.sleep(300); } catch (InterruptedException e) { }
			out.write(update, update.length / 2, update.length - update.length / 2);
			x.close();
		});
		http.start();
		// UniverseConstants is one shared instance, so its old values are saved before mail is
		// sent to the loopback host.
		UniverseConstants uc = UniverseConstants.getInstance();
		oldHost = uc.getMailHostServer();
		oldAdmin = uc.getAdministratorEMail();
		uc.setProperty("MailHostServer", "127.0.0.1");
		uc.setProperty("AdministratorEMail", "admin@localhost");
	}

	@AfterEach
	public void stop()
	{
		http.stop(0);
		UniverseConstants.getInstance().setProperty("MailHostServer", oldHost);
		UniverseConstants.getInstance().setProperty("AdministratorEMail", oldAdmin);
	}

	/**
	 * Builds a plug-in whose attributes are split over lines with tabs, searching with the given
	 * method and action and pointing its update at this server.
	 */
	private SherlockEngine engine(String method, String action) throws IncompatiblePluginException
	{
		String plugin = "<SEARCH\n\tname=\"Loopback\"\n\tmethod=\"" + method + "\"\n"
			+ "\taction=\"" + action + "\"\n\tupdate=\"" + base + "/engine.hqx\"\n>\n"
			+ "<INPUT NAME=\"q\" USER>\n<INPUT NAME=\"lang\" VALUE=\"en\">\n"
			+ "<INTERPRET\n\tresultListStart=\"<!-- results -->\"\n\tresultListEnd=\"<!-- end results -->\"\n"
			+ "\tresultItemStart=\"<li>\"\n\tresultItemEnd=\"</li>\"\n>\n</SEARCH>\n";
		return new SherlockEngine(new ByteArrayInputStream(plugin.getBytes()));
	}

	/**
	 * Expected hits in page order, each as {url, title}. Relative hrefs become absolute against
	 * base, and markup and the line break inside a title collapse to single spaces. An unclosed
	 * anchor keeps its url with an empty title, and the https link stays as given.
	 */
	private static void assertHits(String base, Vector hits)
	{
		assertEquals(4, hits.size());
		assertArrayEquals(new String[] { base + "/doc/1", "First hit for java" }, (String[]) hits.elementAt(0));
		assertArrayEquals(new String[] { base + "/doc/2", "Second hit" }, (String[]) hits.elementAt(1));
		assertArrayEquals(new String[] { base + "/doc/3", "" }, (String[]) hits.elementAt(2));
		assertArrayEquals(new String[] { "https://127.0.0.1/doc/4", "Fourth hit" }, (String[]) hits.elementAt(3));
	}

	@Test
	public void getSearchGivesUrlAndTitleOfEachHit() throws Exception
	{
		assertHits(base, engine("GET", base + "/search").getURLs("java"));
		// GET puts the inputs in the query string and sends an empty body.
		assertArrayEquals(new String[] { "GET", "/search?q=java&lang=en", "" }, request);
	}

	/**
	 * Runs under a ten-second limit on a separate thread, so a connection that never ends fails
	 * the test instead of hanging it.
	 */
	@Test
	@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	public void postSearchSendsTheQueryAsBodyAndClosesTheConnection() throws Exception
	{
		SherlockEngine engine = engine("POST", base + "/search");
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long before = os.getOpenFileDescriptorCount();
		for (int i = 0; i < 20; i++)
			assertHits(base, engine.getURLs("java"));
		// POST sends the same inputs as the body and leaves the path bare.
		assertArrayEquals(new String[] { "POST", "/search", "q=java&lang=en" }, request);
		// Twenty searches that each left a connection open would raise the descriptor count by ten
		// or more.
		assertTrue(os.getOpenFileDescriptorCount() - before < 10, "connections left open");
	}

	@Test
	public void unreachableEngineThrowsIOException() throws Exception
	{
		int port;
		// Binds a free port and closes it at once, so the port is very likely unused and the
		// engine's connection is refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		SherlockEngine engine = engine("GET", "http://127.0.0.1:" + port + "/search");
		assertThrows(IOException.class, () -> engine.getURLs("java"));
	}

	@Test
	public void updateCheckKeepsCopyAndMailsAdministratorWhenNewOrChanged(@TempDir File dir) throws Exception
	{
		SherlockEngine engine = engine("GET", base + "/search");
		// 100000 bytes, which the handler sends as two halves of 50000.
		update = new byte[100000];
		Arrays.fill(update, (byte) 'a');
		// LoopbackSmtp replies "250 ok" and collects the lines and messages it receives, and it is
		// closed when the block ends.
		try (LoopbackSmtp smtp = new LoopbackSmtp("250 ok")) {
			File kept = engine.updateSherlock(dir.getPath());
			// The copy is named after the plug-in's name with .hqx, inside the given directory.
			assertEquals(new File(dir, "Loopback.hqx"), kept);
			assertArrayEquals(update, Files.readAllBytes(kept.toPath()));
			assertEquals(1, smtp.messages.size());
			assertTrue(smtp.lines.contains("RCPT TO: admin@localhost\r\n"));

			// A second check against an unchanged file sends no further mail.
			engine.updateSherlock(dir.getPath());
			assertEquals(1, smtp.messages.size());

			// Changing one byte and switching to chunked sending checks two things: a changed file
			// is kept again and mailed, and the whole body is read even without a length.
			update[0] = 'b';
			chunked = true;
			engine.updateSherlock(dir.getPath());
			assertArrayEquals(update, Files.readAllBytes(kept.toPath()));
			assertEquals(2, smtp.messages.size());
		}
	}
}
