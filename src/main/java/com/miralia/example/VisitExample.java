package com.miralia.example;

import com.miralia.agent.Location;
import com.miralia.agent.Room;
import com.miralia.agent.startup.StartPlatform;
import com.miralia.example.agent.VisitTask;
import com.miralia.toolkit.AgentFactory;
import com.miralia.toolkit.IDManager;

/**
 * Example for agent writers: starts a platform with a home room, and creates an
 * agent there that visits a room on another platform and comes home. Created
 * from the startup XML with the command line arguments
 * <code>&lt;platform name&gt; &lt;port&gt; &lt;location of the room to visit&gt;</code>,
 * for example <code>A 20440 localhost:20437/B/Lobby</code>.
 */
public class VisitExample
{
	public VisitExample(String[] args) throws Exception
	{
		StartPlatform start = new StartPlatform(new String[] { args[0], args[1], "HomeRoom" });
		Room home = start.getPlatform().getRoom("HomeRoom");
		AgentFactory.getInstance().createAgent("com.miralia.example.agent.Visitor",
			new VisitTask(Location.parseString(args[2])), home,
			IDManager.getInstance().createOwner("Visitor"));
	}
}
