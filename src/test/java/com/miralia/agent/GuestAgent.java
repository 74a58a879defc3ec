package com.miralia.agent;

import java.util.Vector;

/**
 * An agent of the tests that keeps every message it receives. Nothing schedules it; the tests
 * put it in rooms themselves.
 */
public class GuestAgent extends VisitingAgent
{
	/** The messages received, in order. */
	public final Vector received = new Vector();

	/**
	 * Makes a guest of the owner.
	 */
	public GuestAgent(String name, Owner owner)
	{
		super(new AgentID(name, owner.getOwnerID(), "1"), -1);
	}

	/**
	 * Keeps the message.
	 */
	public void receive(Message message)
	{
		received.add(message);
	}

	protected void runAgent() { }

	/**
	 * Moves are not refused.
	 */
	public void requestMove() { }
}
