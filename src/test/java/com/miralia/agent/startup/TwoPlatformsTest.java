/*
 * Starts real platforms as separate java processes from the build's startup XMLs and checks their
 * log files for the lines that show a visit, a refusal or a return. makeKeystore runs once before
 * all tests: it finds the build folder, builds the class path, and runs the certificate tool twice
 * to make the server keystore in a temporary folder that all platforms share. Each test starts its
 * platforms through start, which waits for the online line, and stopPlatforms kills every process
 * that the test started. waitFor polls a log and returns its whole text, so later asserts can look
 * for more lines in it.
 */
package com.miralia.agent.startup;

import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.net.stream.TATPDataOutputStream;
import com.miralia.tools.security.CreateMiraliaDSAKeyPairForJarFileSigning;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Two platforms in two JVMs on loopback ports, started as the README starts them:
 * StartupConfig with the build's startup XMLs, policy and a keystore made by the
 * certificate tool.
 */
public class TwoPlatformsTest
{
	/**
	 * The parent of the test classes' folder; the startup files and main classes are found under
	 * it.
	 */
	static File build;
	static File dir;
	/**
	 * The temporary folder first, then the build's classes, then the entries of classpath.txt.
	 */
	static String classpath;
	/** The address that a platform gives its locations. */
	static String host;
	/**
	 * JUnit makes a new instance for each test, so this list holds only the current test's
	 * processes.
	 */
	Vector processes = new Vector();

	@BeforeAll
	static void makeKeystore() throws Exception
	{
		// The code source of the test classes is their output folder, and its parent is taken as
		// the build folder.
		File testClasses = new File(TwoPlatformsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		build = testClasses.getParentFile();
		// Expected log lines are built from this address, even where a platform was addressed as
		// localhost.
		host = InetAddress.getLocalHost().getHostAddress();
		dir = Files.createTempDirectory("platforms").toFile();
		new File(dir, "data").mkdir();
		classpath = dir + File.pathSeparator + new File(build, "classes") + File.pathSeparator
			+ new String(Files.readAllBytes(new File(build, "classpath.txt").toPath())).trim();
		String tool = "com.miralia.tools.security.CreateNetworkServerPrivateKeyAndCertificate";
		// The first call makes the root certificate. The next call reads the CA keystore back as
		// ca.new, so the tool adds that suffix to what it writes.
		run(tool, "-createRootCertificateYesOrNo=yes", "-outputKeyStoreFileName=ca", "-password=CAPASS");
		run(tool, "-createRootCertificateYesOrNo=no", "-cakeystorefile=ca.new", "-password=CAPASS",
			"-country=NL", "-org=Test", "-orgunit=Dev", "-common=localhost");
		// The server keystore is also written with the .new suffix, and renaming drops it.
		new File(dir, "data/keystore.server.new").renameTo(new File(dir, "data/keystore.server"));
	}

	static void run(String... args) throws Exception
	{
		Vector command = new Vector();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.add("-cp");
		command.add(classpath);
		for (int i = 0; i < args.length; i++)
			command.add(args[i]);
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
			.redirectOutput(new File(dir, "tool.log")).start();
		// Tool output goes to tool.log; only a zero exit code lets the tests go on.
		assertEquals(0, p.waitFor());
	}

	/** Starts a platform from a startup XML; returns its log file. */
	File start(String name, String xml, String... args) throws Exception
	{
		// Each platform gets its own user.home, so files a platform keeps under its home folder do
		// not mix with another platform's.
		File home = new File(dir, "home-" + name);
		home.mkdir();
		Vector command = new Vector();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.add("-Djava.security.policy=" + new File(build, "startup/miralia.policy"));
		command.add("-Duser.home=" + home);
		command.add("-cp");
		command.add(classpath);
		command.add("com.miralia.agent.startup.StartupConfig");
		command.add(xml);
		// After the XML comes the platform name, then the test's arguments: a port and a room name
		// or target location.
		command.add(name);
		for (int i = 0; i < args.length; i++)
			command.add(args[i]);
		File log = new File(dir, name + ".log");
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		processes.add(p);
		// The trusted server asks for its key's password on the console.
		p.getOutputStream().write("CAPASS\n".getBytes());
		p.getOutputStream().flush();
		// start returns only once the platform logs that it is online, so the next platform can
		// reach it.
		waitFor(log, "Platform online");
		return log;
	}

	static String startup(String name)
	{
		// The startup files lie in the build's startup folder.
		return new File(build, "startup/" + name).toString();
	}

	static String freePort() throws Exception
	{
		// Port 0 lets the system choose a free port; the socket is closed so the platform can bind
		// that port.
		ServerSocket s = new ServerSocket(0);
		s.close();
		return String.valueOf(s.getLocalPort());
	}

	static String waitFor(File log, String text) throws Exception
	{
		// 900 polls of 100 ms give a wait of up to about 90 seconds.
		for (int i = 0; i < 900; i++) {
			String content = new String(Files.readAllBytes(log.toPath()));
			if (content.contains(text))
				return content;
			Thread.sleep(100);
		}
		fail("'" + text + "' not in " + log + ":\n" + new String(Files.readAllBytes(log.toPath())));
		// fail throws, so this return only completes the method.
		return null;
	}

	@AfterEach
	void stopPlatforms()
	{
		// Runs after each test, a failed one too, so no platform outlives its test.
		for (int i = 0; i < processes.size(); i++)
			((Process) processes.get(i)).destroyForcibly();
	}

	@Test
	public void agentVisitsARoomOnAnotherPlatformAndGoesHome() throws Exception
	{
		String portB = freePort();
		File b = start("B", startup("platform.xml"), portB, "Lobby");
		// B's online line names the platform and its atp address.
		assertTrue(waitFor(b, "Platform online").contains("B on atp://"));
		String portA = freePort();
		File a = start("A", startup("example.xml"), portA, "localhost:" + portB + "/Lobby");

		// A addressed B as localhost, yet B logs the arrival under host.
		String bOut = waitFor(b, "VisitTask: arrived in atp://" + host + ":" + portB + "/Lobby");
		// B did not have the agent's jar and fetched it from A.
		assertTrue(bOut.contains("Jarfile not present, requesting from other side."));
		// The visit ends back in A's HomeRoom.
		waitFor(a, "VisitTask: visit over in atp://" + host + ":" + portA + "/HomeRoom");
	}

	@Test
	public void unsignedOrWronglySignedAgentJarIsRefused() throws Exception
	{
		// B checks agent jars with another key of the same name than the one the build signs with.
		String key = new String(Files.readAllBytes(new File(startup("pubkey-spec.xml.include")).toPath()));
		// The key name starts just after "jar-sign-keys." and runs up to the next double quote.
		int name = key.indexOf("jar-sign-keys.") + "jar-sign-keys.".length();
		PrintWriter otherKey = new PrintWriter(new FileWriter(new File(dir, "pubkey-spec.xml.include")));
		// A new key pair under that same name: its public part goes to the include file in dir,
		// and its private part goes into a buffer that is dropped.
		CreateMiraliaDSAKeyPairForJarFileSigning.generate(key.substring(name, key.indexOf('"', name)),
			new TATPDataOutputStream(new ByteArrayOutputStream()), otherKey);
		otherKey.close();
		String xml = new String(Files.readAllBytes(new File(startup("platform.xml")).toPath()));
		// Copied unchanged into dir, next to the other key.
		Files.write(new File(dir, "platform.xml").toPath(), xml.getBytes());
		xml = new String(Files.readAllBytes(new File(startup("example.xml")).toPath()));
		// Without the signature-resource attribute, the agent jar goes out unsigned.
		Files.write(new File(dir, "unsigned.xml").toPath(), xml.replace("signature-resource=\"jars/agent.sig\"", "").getBytes());

		String portB = freePort();
		File b = start("B2", new File(dir, "platform.xml").toString(), portB, "Lobby");
		File signed = start("A1", startup("example.xml"), freePort(), "localhost:" + portB + "/Lobby");
		// This agent is signed with the build's key, which B2's other key does not verify.
		waitFor(signed, "VisitTask: move failed");
		waitFor(b, "Signature doesn't pass verify test");
		File unsigned = start("A2", new File(dir, "unsigned.xml").toString(), freePort(), "localhost:" + portB + "/Lobby");
		waitFor(unsigned, "VisitTask: move failed");
		// B2 logged no arrival of either agent.
		assertFalse(waitFor(b, "No signatureName present").contains("VisitTask: arrived"));
	}

	@Test
	public void frozenAgentsGoBackToTheirOwnerOnly() throws Exception
	{
		String portB = freePort();
		File b = start("B3", startup("platform.xml"), portB, "Lobby");
		String portA1 = freePort();
		// A3's poller targets B's FreezingRoom.
		File a1 = start("A3", startup("example.xml"), portA1, "localhost:" + portB + "/FreezingRoom");
		// Another owner's poller asks B's FreezingRoom too.
		String portA2 = freePort();
		File a2 = start("A4", startup("example.xml"), portA2, "localhost:" + portB + "/Lobby");

		// A3's agent comes back home from B.
		waitFor(a1, "VisitTask: arrived in atp://" + host + ":" + portA1 + "/HomeRoom");
		// B's FreezingRoom handed out agents only after the challenge had passed.
		assertTrue(waitFor(b, "Freezingroom.retrieveAgents").contains("passed the challenge!"));
		String out = waitFor(a2, "VisitTask: visit over in atp://" + host + ":" + portA2 + "/HomeRoom");
		// A4's visit ends, but no agent arrives on its platform, so A3's frozen agent is not
		// handed to another owner.
		assertFalse(out.contains("VisitTask: arrived in atp://" + host + ":" + portA2));
	}

	@Test
	public void failedMovesLeaveTheSendingPlatformRunning() throws Exception
	{
		String portA = freePort();
		// Nothing listens on the target port, so the move fails and the agent stays home.
		File a = start("A5", startup("example.xml"), portA, "localhost:" + freePort() + "/Lobby");
		waitFor(a, "VisitTask: move failed");
		waitFor(a, "VisitTask: visit over in atp://" + host + ":" + portA + "/HomeRoom");

		// A room B lacks: B takes the agent into the last of its rooms, its FreezingRoom, which
		// keeps it until the owner's poller brings it home.
		String portB = freePort();
		start("B5", startup("platform.xml"), portB, "Lobby");
		File a6 = start("A6", startup("example.xml"), freePort(), "localhost:" + portB + "/Nowhere");
		// A6's poller found the one agent that B kept.
		waitFor(a6, "There where 1 agents for me.");
		// The first process started is A5, still running after its failed move.
		assertTrue(((Process) processes.get(0)).isAlive());
	}
}
