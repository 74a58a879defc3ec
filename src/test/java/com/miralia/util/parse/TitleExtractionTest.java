/*
 * Serves one page from a loopback HttpServer on a free port and writes another to a temporary
 * file. It then reads the title of each twenty times while counting open file descriptors, so that
 * unclosed streams would show. Titles come back trimmed and lower-cased; a missing file gives
 * null, and a stream with no title gives an empty string.
 */
package com.miralia.util.parse;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.management.UnixOperatingSystemMXBean;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TitleExtraction on a page from a loopback HTTP server, a file and a stream.
 */
public class TitleExtractionTest
{
	@Test
	public void titleOfPageFileAndStreamClosingWhatItOpens(@TempDir File dir) throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/", x -> {
			// a body longer than one read, so the title is found before the page ends
			byte[] page = ("<HTML><HEAD><TITLE> Loopback Page </TITLE></HEAD><BODY>" + "x".repeat(20000)
				+ "</BODY></HTML>").getBytes();
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		http.start();
		File file = new File(dir, "page.html");
		Files.write(file.toPath(), "<title>File Page</title><body>x</body>".getBytes());
		// The cast needs a Unix JVM offering the com.sun.management bean; elsewhere it throws
		// ClassCastException.
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long before = os.getOpenFileDescriptorCount();
		try {
			URL url = new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/page.html");
			for (int i = 0; i < 20; i++) {
				assertEquals("loopback page", TitleExtraction.getTitle(url));
				assertEquals("file page", TitleExtraction.getTitle(file));
			}
			// Forty reads leave fewer than ten new descriptors only if each read closes its
			// stream.
			assertTrue(os.getOpenFileDescriptorCount() - before < 10, "streams left open");
		} finally {
			// Stopped in finally, so a failed assertion does not leave the server bound.
			http.stop(0);
		}
		assertNull(TitleExtraction.getTitle(new File(dir, "missing.html")));
		assertEquals("", TitleExtraction.getTitle(new ByteArrayInputStream("<html>no title</html>".getBytes())));
	}
}
