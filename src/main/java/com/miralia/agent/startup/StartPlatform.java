package com.miralia.agent.startup;

import com.miralia.agent.Platform;
import com.miralia.toolkit.EnvironmentFactory;

/**
 * Starts a platform from the startup XML:
 * <pre>
 * &lt;create-object class="com.miralia.agent.startup.StartPlatform"&gt;
 *   &lt;constructor&gt;&lt;arg type="java.lang.String[]" value="#cmd-args"/&gt;&lt;/constructor&gt;
 * &lt;/create-object&gt;
 * </pre>
 * The arguments are the platform's name, its port and the names of its rooms;
 * the first room is the home room. Every platform also gets a FreezingRoom.
 * The platform is taken online, and its agents are saved when the program exits.
 */
public class StartPlatform
{
	private Platform platform;

	public StartPlatform(String[] args) throws Exception
	{
		if (args.length < 2)
			throw new IllegalArgumentException("Arguments: <platform name> <port> [room ...]");
		EnvironmentFactory factory = EnvironmentFactory.getInstance();
		platform = factory.createPlatform(args[0], Integer.parseInt(args[1]));
		for (int i = 2; i < args.length; i++) {
			if (i == 2)
				factory.createHomeRoom(platform, args[i]);
			else
				factory.createRoom(platform, args[i]);
		}
		factory.createFreezingRoomFor(platform, null);
		platform.getNetworkConnection().setOnline(true);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				platform.doBeforeExit();
			}
		});
		System.out.println("Platform online: " + platform);
	}

	/** @return the platform that was started. */
	public Platform getPlatform()
	{
		return platform;
	}
}
