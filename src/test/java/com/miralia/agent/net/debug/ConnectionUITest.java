package com.miralia.agent.net.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.miralia.agent.startup.StartupConfig;
import com.miralia.tools.security.CreateNetworkServerPrivateKeyAndCertificate;

import java.awt.Frame;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The example startup/connectionui.xml, started as a user starts a platform: its window lists
 * a connection that arrives. The platform needs its keystore on the class path and its key's
 * password on the console, so it runs in a JVM of its own, whose main (below) reads the window's
 * table. The connection is a plain socket from this JVM, which the platform accepts and then
 * waits on for the TLS handshake; an agent's connection takes a second platform (README).
 */
public class ConnectionUITest
{
	@Test
	public void exampleWindowListsAConnectionThatArrives(@TempDir File dir) throws Exception
	{
		// The keystore as the certificate tool makes it.
		run(dir, "-createRootCertificateYesOrNo=yes", "-outputKeyStoreFileName=ca", "-password=CAPASS");
		new File(dir, "data").mkdir();
		run(dir, "-createRootCertificateYesOrNo=no", "-cakeystorefile=ca.new", "-password=CAPASS",
			"-country=NL", "-org=Acme", "-orgunit=Dev", "-common=localhost");
		Files.copy(new File(dir, "data/keystore.server.new").toPath(), new File(dir, "data/keystore.server").toPath());

		// The policy file and the startup XMLs are in the build's startup folder.
		String policy = System.getProperty("java.security.policy");
		File xml = new File(new File(policy).getParentFile(), "connectionui.xml");
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		File log = new File(dir, "platform.log");
		Process platform = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
			"-Djava.security.policy=" + policy, "-Duser.home=" + dir, "-cp", dir + File.pathSeparator + System.getProperty("java.class.path"),
			ConnectionUITest.class.getName(), xml.getPath(), "B", "" + port, "Lobby")
			.directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		try {
			OutputStream console = platform.getOutputStream();
			console.write("CAPASS\n".getBytes());
			console.close();
			await(log, "Window open");
			Socket socket = new Socket("localhost", port);
			try {
				await(log, "Listed: /127.0.0.1:" + socket.getLocalPort());
			} finally {
				socket.close();
			}
		} finally {
			platform.destroyForcibly().waitFor();
		}
	}

	/**
	 * Main of the platform's JVM: runs the startup XML, then tells whether the window it opened
	 * shows its connections, and prints every connection the table lists with a remote host.
	 */
	public static void main(String[] args) throws Exception
	{
		StartupConfig.main(args);
		ConnectionUI ui = null;
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i] instanceof ConnectionUI && frames[i].isShowing())
				ui = (ConnectionUI) frames[i];
		System.out.println(ui.tmodel.getRowCount() > 0 ? "Window open" : "Window empty");
		for (;;) {
			for (int row = 0; row < ui.tmodel.getRowCount(); row++)
				if (!"null:-1".equals(ui.tmodel.getValueAt(row, 2)))
					System.out.println("Listed: " + ui.tmodel.getValueAt(row, 2));
			Thread.sleep(200);
		}
	}

	private static void run(File dir, String... args) throws Exception
	{
		String[] command = new String[args.length + 4];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = CreateNetworkServerPrivateKeyAndCertificate.class.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		Process tool = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
			.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "tool.log"))).start();
		tool.getOutputStream().close();
		assertEquals(0, tool.waitFor(), () -> read(new File(dir, "tool.log")));
	}

	/**
	 * Waits up to a minute for the whole line in the log.
	 */
	private static void await(File log, String line) throws Exception
	{
		long end = System.currentTimeMillis() + 60000;
		while (!read(log).contains(line + "\n")) {
			if (System.currentTimeMillis() > end)
				fail("No line \"" + line + "\" in:\n" + read(log));
			Thread.sleep(100);
		}
	}

	private static String read(File file)
	{
		try {
			return new String(Files.readAllBytes(file.toPath()));
		} catch (Exception e) {
			return e.toString();
		}
	}
}
