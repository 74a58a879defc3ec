package com.miralia.example;

import com.miralia.agent.net.Network;
import com.miralia.agent.startup.StartPlatform;

/**
 * Starts a platform as StartPlatform does and opens the debug window that lists the
 * connections of its network. Created from the startup XML with the same command line
 * arguments as StartPlatform: <code>&lt;platform name&gt; &lt;port&gt; [room ...]</code>.
 */
public class ConnectionUIExample
{
	public ConnectionUIExample(String[] args) throws Exception
	{
		new StartPlatform(args);
		Network.getDefaultNetwork().showConnectionUI();
	}
}
