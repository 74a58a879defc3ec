package com.miralia.agent;

import static org.junit.jupiter.api.Assertions.fail;

import com.miralia.toolkit.EnvironmentFactory;
import com.miralia.util.ClassLoaders;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;

/**
 * What the tests of agents on one platform share: the class loaders set as the startup XML
 * sets them, a home folder of their own, platforms on free ports, and waiting for agents.
 */
public class PlatformTestSupport
{
	/** The home folder of these tests, where the platform writes its jar cache, repositories and road maps. */
	private static String home;

	/**
	 * Sets the class loaders as the startup XML does, and the home folder. The agent loader and
	 * its parent are the loader of these tests, which holds the agent classes the tests write.
	 */
	public static synchronized void useClassLoaders() throws IOException
	{
		if (home == null)
			home = Files.createTempDirectory("miralia-agents-home").toString();
		System.setProperty("user.home", home);
		Hashtable loaders = new Hashtable();
		ClassLoader loader = PlatformTestSupport.class.getClassLoader();
		loaders.put("agentparentloader", loader);
		loaders.put("agentloader", loader);
		ClassLoaders.setClassLoaders(loaders);
	}

	/**
	 * Returns a port that no program listens on right now.
	 */
	public static int freePort() throws IOException
	{
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/**
	 * Creates a platform on a free port, with the class loaders set.
	 */
	public static Platform platform(String name) throws Exception
	{
		useClassLoaders();
		return EnvironmentFactory.getInstance().createPlatform(name, freePort());
	}

	/**
	 * Creates a room with a Butler on the platform.
	 */
	public static Room roomWithButler(Platform platform, String name, boolean isHome)
	{
		Room room = new Room(name, platform, isHome);
		platform.addRoom(room);
		return room;
	}

	/**
	 * Waits up to ten seconds for the condition, and fails if it does not come true.
	 */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting for " + what);
			Thread.sleep(10);
		}
	}
}
