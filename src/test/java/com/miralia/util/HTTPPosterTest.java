/*
 * Starts a JDK HttpServer on a free loopback port whose /post handler answers "got " followed by
 * the request body. It checks that HTTPPoster.getPostResult returns a reply ending with that echo,
 * twenty times over, and that the process's open file descriptor count grows by fewer than ten.
 * The count comes from the Unix operating-system MXBean.
 */
package com.miralia.util;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.management.UnixOperatingSystemMXBean;
import com.sun.net.httpserver.HttpServer;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.jupiter.api.Test;

/**
 * HTTPPoster against a loopback HTTP server.
 */
public class HTTPPosterTest
{
	@Test
	public void postResultHoldsTheReplyAndClosesTheConnection() throws Exception
	{
		// Port 0 lets the system choose a free port, which is read back through getAddress.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/post", x -> {
			byte[] reply = ("got " + new String(x.getRequestBody().readAllBytes(), "ISO-8859-1")).getBytes("ISO-8859-1");
			x.sendResponseHeaders(200, reply.length);
			x.getResponseBody().write(reply);
			x.close();
		});
		http.start();
		try {
			URL url = new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/post");
			UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
			long before = os.getOpenFileDescriptorCount();
			for (int i = 0; i < 20; i++)
				assertTrue(HTTPPoster.getPostResult(url, "q=java").endsWith("got q=java"));
			// Twenty posts that each left a connection open would push the count well past this
			// slack of ten.
			assertTrue(os.getOpenFileDescriptorCount() - before < 10, "connections left open");
		} finally {
			http.stop(0);
		}
	}
}
