package com.miralia.agent.net.stream;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * TATPCipherStreamTest's main, as a user runs it: the two strings it writes through a
 * TATPCipherOutputStream come out of the TATPCipherInputStream and are printed.
 */
public class TATPCipherStreamMainTest
{
	@Test
	public void mainPrintsBothStringsItRead() throws Exception
	{
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			TATPCipherStreamTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		List lines = Arrays.asList(printed.toString().split(System.lineSeparator()));
		assertTrue(lines.contains("The quick brown fox jumps over the lazy dog."), lines.toString());
		assertTrue(lines.contains("The twenty languages of Babel excelled in linguistic diversity..."), lines.toString());
		assertTrue(lines.contains("After reading second string!"), lines.toString());
	}
}
