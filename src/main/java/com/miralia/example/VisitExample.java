package com.miralia.example;

import com.miralia.agent.AgentPoller;
import com.miralia.agent.Location;
import com.miralia.agent.Owner;
import com.miralia.agent.Room;
import com.miralia.agent.startup.StartPlatform;
import com.miralia.example.agent.VisitTask;
import com.miralia.toolkit.AgentFactory;
import com.miralia.toolkit.IDManager;

/**
 * Example for agent writers: starts a platform with a home room, and creates an
 * agent there that visits a room on another platform and comes home; its
 * agents kept in that platform's FreezingRoom are polled for. Created
 * from the startup XML with the command line arguments
 * <code>&lt;platform name&gt; &lt;port&gt; &lt;location of the room to visit&gt;</code>,
 * for example <code>A 20440 localhost:20437/Lobby</code>.
 */
public class VisitExample
{
	public VisitExample(String[] args) throws Exception
	{
		StartPlatform start = new StartPlatform(new String[] { args[0], args[1], "HomeRoom" });
		Room home = start.getPlatform().getRoom("HomeRoom");
		Owner owner = IDManager.getInstance().createOwner("Visitor");
		Location destination = Location.parseString(args[2]);
		AgentFactory.getInstance().createAgent("com.miralia.example.agent.Visitor",
			new VisitTask(destination), home, owner);
		// The owner's agents kept in the FreezingRoom of the destination's platform are
		// brought home, polled for at once and then every minute.
		AgentPoller.setDefaultFreezinghost(destination.getHostName() + ":" + destination.getPort());
		AgentPoller poller = AgentPoller.getInstance(owner, home);
		poller.setInterval(1);
		poller.restart();
	}
}
