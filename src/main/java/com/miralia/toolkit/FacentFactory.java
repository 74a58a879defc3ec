package com.miralia.toolkit;

import com.miralia.agent.AgentID;
import com.miralia.agent.Facent;
import com.miralia.agent.Owner;
import com.miralia.agent.Room;
import com.miralia.util.ThreadPool;

/**
 * Creates, registers and starts Facents in one call.
 */
public class FacentFactory
{
	/**
	 * Create a Facent working on a specific task, and
	 * by a certain owner on a specific room. Will
	 * add the Facent to the room and gives it life.
	 * @param name The name of the Facent.
	 * @param t The task for the Facent to execute.
	 * @param r The room to create the Facent on.
	 * @param o The owner of the Facent.
	 * @return The new Facent.
	 */
	public static Facent createFacent(String name, Task t, Room r, Owner o)
	{
		// Every Facent gets the same fixed third argument, whatever its task.
		AgentID id = new AgentID(name, o.getOwnerID(), AgentFactory.VERSION);
		AutonomousFacentImpl facent = new AutonomousFacentImpl(id, r.getView(), t);
		facent.initializeAfterCreation(r.getView());
		// The Facent is added to the room before it is scheduled, so its run loop only starts once
		// it is in the room.
		r.addFacent(facent);
		ThreadPool.getInstance().schedule(facent);
		return facent;
	}
}
