package com.miralia.toolkit;

/**
 * The specific move action for an agent to use.
 */
abstract class Move implements Action
{	
	/**
	 * Abstract base for move actions. The Facent answers every one with a failed move.
	 */
	public Move()
	{
	}	
}
