package com.miralia.agent;

import com.miralia.agent.classmanager.JarFileId;
import com.miralia.agent.classmanager.JarFileManager;
import com.miralia.toolkit.IDManager;
import com.miralia.util.ClassLoaders;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * Help for the tests of the rooms and repositories that keep agents: agents whose class comes from
 * a jar entered through the system JarFileManager, as the startup XML's class loaders enter theirs,
 * and a record of the agents that run.
 */
public class StoreTestSupport
{
	private static final Set running = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap()));
	private static ClassLoader agentLoader;

	static {
		// The system JarFileManager keeps its cache folder from its first use; keep it out of the
		// temporary homes the tests delete.
		try {
			File cache = Files.createTempDirectory("miralia-jarcache").toFile();
			cache.deleteOnExit();
			JarFileManager.setSystemCacheDirectory(cache);
		} catch (Exception alreadyMade) {
		}
		// Platform asks for the loader the startup XML names "agentparentloader".
		try {
			ClassLoaders.get("agentparentloader");
		} catch (RuntimeException notSet) {
			Hashtable loaders = new Hashtable();
			loaders.put("agentparentloader", StoreTestSupport.class.getClassLoader());
			ClassLoaders.setClassLoaders(loaders);
		}
	}

	/** Makes the given folder the home folder, where the Miralia folder is then made. */
	public static void setHome(File home)
	{
		System.setProperty("user.home", home.getPath());
	}

	/** Makes an owner with a fresh key pair, as the toolkit does. */
	public static OwnerID newOwner(String name) throws Exception
	{
		return IDManager.getInstance().createOwner(name).getOwnerID();
	}

	/** Makes a StoreTestAgent of the given owner, its class loaded from a jar of its own. */
	public static synchronized Agent newAgent(OwnerID owner, String name) throws Exception
	{
		if (agentLoader == null) {
			File jar = File.createTempFile("storetest-agent", ".jar");
			jar.deleteOnExit();
			try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
				InputStream in = StoreTestSupport.class.getResourceAsStream("StoreTestAgent.class")) {
				out.putNextEntry(new ZipEntry("com/miralia/agent/StoreTestAgent.class"));
				in.transferTo(out);
			}
			JarFileManager manager = JarFileManager.getSystemJarFileManager();
			JarFileId id = manager.enterLocalJarFile(jar.toURI().toURL(), "storetest-agent", "1", null, null, false);
			agentLoader = manager.getClassLoader(id, ClassLoaders.get("agentparentloader"));
		}
		return (Agent) agentLoader.loadClass("com.miralia.agent.StoreTestAgent")
			.getConstructor(AgentID.class).newInstance(new AgentID(name, owner, "1"));
	}

	/** Called by StoreTestAgent each time it runs (public: the agent's class has another loader). */
	public static void ran(Agent agent)
	{
		running.add(agent);
	}

	/** Waits up to ten seconds for this very agent object to run. */
	public static boolean awaitRunning(Agent agent) throws InterruptedException
	{
		for (int i = 0; i < 500 && !running.contains(agent); i++)
			Thread.sleep(20);
		return running.contains(agent);
	}
}
