package com.miralia.example.agent;

import com.miralia.agent.Location;
import com.miralia.toolkit.AbstractTask;
import com.miralia.toolkit.ActionFactory;
import com.miralia.toolkit.MoveException;

/**
 * The example's task: go to a room, say so there, and go home.
 */
public class VisitTask extends AbstractTask
{
	private Location destination;
	/** 0: at home, 1: sent to the destination, 2: sent home. */
	private int stage = 0;

	/**
	 * @param destination the room to visit.
	 */
	public VisitTask(Location destination)
	{
		this.destination = destination;
	}

	public void reason()
	{
		ActionFactory actions = ActionFactory.getInstance();
		if (stage == 0) {
			stage = 1;
			enqueueAction(actions.createMoveTo(destination));
		} else if (stage == 1) {
			stage = 2;
			System.out.println("VisitTask: arrived in " + getRoom().getLocation());
			enqueueAction(actions.createMoveHome());
		} else {
			System.out.println("VisitTask: visit over in " + getRoom().getLocation());
			succeedTask();
		}
	}

	/**
	 * A failed move leaves the agent where it was: it ends its visit there.
	 */
	public void handleFailedMove(MoveException e)
	{
		System.out.println("VisitTask: move failed: " + e.getMessage());
		stage = 2;
	}
}
