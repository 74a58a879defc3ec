package com.miralia.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.jupiter.api.Assumptions;

/**
 * A small SMTP server on 127.0.0.1:25 for tests (EMail always talks to port 25). It keeps every
 * line it reads with its line end, refuses a line not ended by CRLF, answers RCPT with the
 * reply given, and keeps the text of each message it accepts, less the dot a sender doubles at
 * the start of a line. The test is skipped when the port can't be had.
 */
public class LoopbackSmtp implements AutoCloseable
{
	/** Every line read, with its line end. */
	public final Vector lines = new Vector();
	/** The text of each accepted message, lines joined by '\n'. */
	public final Vector messages = new Vector();
	private final String rcptReply;
	private ServerSocket server;
	private Socket client;
	private final Thread thread = new Thread(this::serve, "LoopbackSmtp");

	public LoopbackSmtp(String rcptReply)
	{
		this.rcptReply = rcptReply;
		try {
			server = new ServerSocket(25, 5, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			Assumptions.abort("no SMTP port 25 on loopback: " + e);
		}
		thread.setDaemon(true);
		thread.start();
	}

	private void serve()
	{
		while (true) {
			try (Socket c = server.accept()) {
				client = c;
				c.setSoTimeout(10000);
				talk(new BufferedInputStream(c.getInputStream()), c.getOutputStream());
			} catch (IOException e) {
				if (server.isClosed()) return;
			}
		}
	}

	private void talk(InputStream in, OutputStream out) throws IOException
	{
		reply(out, "220 loopback SMTP");
		StringBuffer data = null;
		String line;
		while ((line = readLine(in)) != null) {
			lines.addElement(line);
			if (!line.endsWith("\r\n")) {
				reply(out, "500 line not ended by CRLF");
				continue;
			}
			line = line.substring(0, line.length() - 2);
			if (data != null) {
				if (line.equals(".")) {
					messages.addElement(data.toString());
					data = null;
					reply(out, "250 queued");
				} else {
					data.append(line.startsWith(".") ? line.substring(1) : line).append('\n');
				}
			} else if (line.startsWith("RCPT")) {
				reply(out, rcptReply);
			} else if (line.equals("DATA")) {
				data = new StringBuffer();
				reply(out, "354 end with .");
			} else if (line.equals("QUIT")) {
				reply(out, "221 bye");
				return;
			} else {
				reply(out, "250 ok");
			}
		}
	}

	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			line.write(b);
			if (b == '\n') break;
		}
		return line.size() == 0 ? null : line.toString("ISO-8859-1");
	}

	private static void reply(OutputStream out, String text) throws IOException
	{
		out.write((text + "\r\n").getBytes("ISO-8859-1"));
		out.flush();
	}

	/** Stops the server, ending a conversation still open. */
	public void close() throws Exception
	{
		server.close();
		Socket c = client;
		if (c != null) c.close();
		thread.join(10000);
	}
}
