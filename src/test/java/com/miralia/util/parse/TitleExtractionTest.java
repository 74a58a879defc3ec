package com.miralia.util.parse;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TitleExtraction on a page from a loopback HTTP server, a file and a stream.
 */
public class TitleExtractionTest
{
	@Test
	public void titleOfPageFileAndStream(@TempDir File dir) throws Exception
	{
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/", x -> {
			byte[] page = "<HTML><HEAD><TITLE> Loopback Page </TITLE></HEAD><BODY>x</BODY></HTML>".getBytes();
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		http.start();
		try {
			URL url = new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/page.html");
			assertEquals("loopback page", TitleExtraction.getTitle(url));
		} finally {
			http.stop(0);
		}
		assertNull(TitleExtraction.getTitle(new File(dir, "missing.html")));
		assertEquals("", TitleExtraction.getTitle(new ByteArrayInputStream("<html>no title</html>".getBytes())));
	}
}
