package com.miralia.agent.startup;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The startup XML's own cases, each parsed by StartupConfig as the program starts. StartupConfig
 * prints what ends the parse to stderr, and jarcache sets the system JarFileManager's static
 * cache folder, so each file runs in a JVM of its own.
 */
public class StartupConfigXmlTest
{
	@Test
	public void parseEndsWithTheMessageOfItsCase(@TempDir File dir) throws Exception
	{
		new File(dir, "cache").mkdir();

		// jarcache is passed at its end tag, and the parse goes on to the class that is missing.
		String err = startup(dir, "<startup-config><jarcache dir=\"cache\"/>"
			+ "<create-object class=\"no.such.Klass\"/></startup-config>");
		assertFalse(err.contains("jarcache"), err);
		assertTrue(err.contains("Class no.such.Klass was not found"), err);

		err = startup(dir, "<startup-config><no-such-element/></startup-config>");
		assertTrue(err.contains("Uknown element: no-such-element"), err);

		// StringBuffer has a constructor for each of String and int: neither is called for an int.
		err = startup(dir, "<startup-config><create-object class=\"java.lang.StringBuffer\"><constructor>"
			+ "<arg type=\"int\" value=\"16\"/></constructor></create-object></startup-config>");
		assertTrue(err.contains("Type int is not supported in <arg>"), err);
	}

	/**
	 * Writes the XML to dir and runs StartupConfig on it there; returns what it printed on stderr.
	 */
	private static String startup(File dir, String xml) throws Exception
	{
		File file = new File(dir, "startup.xml");
		Files.write(file.toPath(), xml.getBytes());
		File err = new File(dir, "err.log");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), StartupConfig.class.getName(), file.getPath())
			.directory(dir).redirectError(err).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		p.waitFor();
		return new String(Files.readAllBytes(err.toPath()));
	}
}
