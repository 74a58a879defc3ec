package com.miralia.util;

import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.UniverseConstants;

import java.net.ProtocolException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * EMail against a loopback SMTP server named by the MailHostServer setting.
 */
public class EMailTest
{
	/**
	 * Setting in force before each test; restore writes it back so later tests see it unchanged.
	 */
	private String oldHost;

	@BeforeEach
	public void pointAtLoopback()
	{
		oldHost = UniverseConstants.getInstance().getMailHostServer();
		UniverseConstants.getInstance().setProperty("MailHostServer", "127.0.0.1");
	}

	@AfterEach
	public void restore()
	{
		UniverseConstants.getInstance().setProperty("MailHostServer", oldHost);
	}

	@Test
	public void sendsMailWithCrlfLineEnds() throws Exception
	{
		// The server answers every RCPT with "250 ok"; closing it frees port 25 for the next test.
		try (LoopbackSmtp smtp = new LoopbackSmtp("250 ok")) {
			new EMail().sendMail("to@localhost", "from@localhost", "Test", "line one\nline two");

			// Only the first eleven lines are compared, so anything sent after the closing dot
			// goes unchecked. The body's "\n" must go out as "\r\n", or LoopbackSmtp answers "500"
			// to that line.
			assertEquals(Arrays.asList("HELO 127.0.0.1\r\n", "MAIL FROM: from@localhost\r\n",
					"RCPT TO: to@localhost\r\n", "DATA\r\n", "From: from@localhost\r\n",
					"To: to@localhost\r\n", "Subject: Test\r\n", "\r\n", "line one\r\n",
					"line two\r\n", ".\r\n"), new Vector(smtp.lines).subList(0, 11));
			assertEquals(1, smtp.messages.size());
		}
	}

	@Test
	public void bodyLinesStartingWithADotArriveWhole() throws Exception
	{
		try (LoopbackSmtp smtp = new LoopbackSmtp("250 ok")) {
			new EMail().sendMail("to@localhost", "from@localhost", "Test", ".first\n.\nlast");

			// LoopbackSmtp strips one leading dot from each data line, so ".first" and "." arrive
			// whole only if the sender doubled the dot; an undoubled lone "." would end the
			// message early.
			assertEquals("From: from@localhost\nTo: to@localhost\nSubject: Test\n\n.first\n.\nlast\n",
					smtp.messages.elementAt(0));
		}
	}

	@Test
	public void refusedRecipientThrowsProtocolException() throws Exception
	{
		try (LoopbackSmtp smtp = new LoopbackSmtp("550 no such user")) {
			ProtocolException e = assertThrows(ProtocolException.class,
					() -> new EMail().sendMail("nobody@localhost", "from@localhost", "Test", "text"));
			// The server's reply line becomes the exception message verbatim; no message is queued
			// because DATA never completes.
			assertEquals("550 no such user", e.getMessage());
			assertEquals(0, smtp.messages.size());
		}
	}
}
