package com.miralia.agent.store;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A PostgreSQL server of the tests' own (Debian's postgresql package): a new cluster in a
 * temporary folder, run as the postgres user when the tests run as root, listening on a free
 * port of the loopback address, where the role pgsql logs in without a password.
 */
class TestPostgreSQL
{
	final int port;
	private final File dir;
	private final String bin;

	TestPostgreSQL() throws Exception
	{
		File[] versions = new File("/usr/lib/postgresql").listFiles();
		if (versions == null)
			throw new IOException("PostgreSQL is not installed (no /usr/lib/postgresql)");
		bin = versions[0] + "/bin/";
		dir = Files.createTempDirectory("miralia-pg").toFile();
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		if (asRoot())
			run("chown", "postgres", dir.getPath());
		run(bin + "initdb", "-D", dir + "/data", "-U", "pgsql", "-A", "trust");
		run(bin + "pg_ctl", "-D", dir + "/data", "-l", dir + "/log", "-w", "-o",
			"-p " + port + " -k " + dir + " -c listen_addresses=127.0.0.1", "start");
	}

	/** The database name DatabaseRepository connects to: host:port/database. */
	String connectionName()
	{
		return "127.0.0.1:" + port + "/postgres";
	}

	/** Stops the server and deletes its folder. */
	void stop() throws Exception
	{
		try {
			run(bin + "pg_ctl", "-D", dir + "/data", "-m", "fast", "-w", "stop");
		} finally {
			try (var files = Files.walk(dir.toPath())) {
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	private static boolean asRoot()
	{
		return "root".equals(System.getProperty("user.name"));
	}

	private static void run(String... command) throws Exception
	{
		List line = new ArrayList();
		if (asRoot() && !command[0].equals("chown"))
			line.addAll(Arrays.asList("runuser", "-u", "postgres", "--"));
		line.addAll(Arrays.asList(command));
		Process p = new ProcessBuilder(line).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0)
			throw new IOException(line + " failed:\n" + out);
	}
}
