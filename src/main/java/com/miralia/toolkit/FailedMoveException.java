package com.miralia.toolkit;

/**
 * An exception to describe the case when an Agent fails to move.
 */
public class FailedMoveException extends MoveException
{
	/**
	 * Construct the exception.
	 */
	public FailedMoveException()
	{
		// AutonomousFacentImpl sends this to the task for every move action.
		super("Could not move");
	}
}
