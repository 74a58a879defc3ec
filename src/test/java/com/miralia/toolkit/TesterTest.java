package com.miralia.toolkit;

import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.PlatformTestSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * toolkit.Tester created from a startup XML, in a JVM of its own, as a user starts it.
 */
public class TesterTest
{
	@Test
	public void startupXmlCreatesTheTesterWhichPrintsOk(@TempDir File folder) throws Exception
	{
		// The class loaders of the startup XML come from a jar on the class path.
		File resources = new File(folder, "resources");
		resources.mkdir();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		new JarOutputStream(new FileOutputStream(new File(resources, "agents.jar")), manifest).close();
		// The platform of the Tester takes the default port, which is set here to a free one.
		new File(folder, "data").mkdir();
		write(new File(folder, "data/univcons.txt"), "ServerPortNumber=" + PlatformTestSupport.freePort() + "\n");
		write(new File(folder, "startup.xml"),
			"<startup-config>\n"
			+ "  <classloader name=\"agentparentloader\">\n"
			+ "    <local-jar-file name=\"agents\" version=\"1\" resource=\"/agents.jar\" copy=\"false\"/>\n"
			+ "  </classloader>\n"
			+ "  <classloader name=\"agentloader\" parent=\"agentparentloader\">\n"
			+ "    <local-jar-file name=\"agents\" version=\"1\" resource=\"/agents.jar\" copy=\"false\"/>\n"
			+ "  </classloader>\n"
			+ "  <create-object class=\"com.miralia.toolkit.Tester\">\n"
			+ "    <constructor><arg type=\"java.lang.String[]\" value=\"#cmd-args\"/></constructor>\n"
			+ "  </create-object>\n"
			+ "</startup-config>\n");

		ProcessBuilder builder = new ProcessBuilder(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Duser.home=" + folder,
			"-cp", System.getProperty("java.class.path") + File.pathSeparator + resources,
			"com.miralia.agent.startup.StartupConfig", "startup.xml", "some", "args");
		builder.directory(folder);
		builder.redirectErrorStream(true);
		final Process process = builder.start();
		Thread watchdog = new Thread(() -> {
			try {
				if (!process.waitFor(60, TimeUnit.SECONDS))
					process.destroyForcibly();
			} catch (InterruptedException e) { }
		});
		watchdog.setDaemon(true);
		watchdog.start();
		Vector lines = new Vector();
		try {
			// The platform keeps running, so the output is read until the Tester's own OK, which
			// follows the one AgentFactory prints.
			BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
			int oks = 0;
			String line;
			while (oks < 2 && (line = out.readLine()) != null) {
				lines.add(line);
				if (line.equals("OK"))
					oks++;
			}
		} finally {
			process.destroyForcibly();
			process.waitFor(10, TimeUnit.SECONDS);
		}
		assertEquals("OK", lines.lastElement(), String.join("\n", lines));
		assertTrue(lines.contains("Finished constructor/method declaration"), String.join("\n", lines));
	}

	private static void write(File file, String text) throws Exception
	{
		Writer writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}
}
