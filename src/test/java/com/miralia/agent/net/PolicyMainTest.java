package com.miralia.agent.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * PolicyTest's main, as a user runs it with the platform's policy file: it names the JDK's
 * file-based policy, the one that reads that file.
 */
public class PolicyMainTest
{
	@Test
	public void mainPrintsThePolicyClass()
	{
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream err = System.err;
		System.setErr(new PrintStream(printed, true));
		try {
			PolicyTest.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		assertEquals("sun.security.provider.PolicyFile", printed.toString().trim());
	}
}
