package com.miralia.toolkit;

/**
 * Represents the die action, use it to stop a Facent from running.
 */
class Die implements Action
{
	/**
	 * @return "[Action]Die"
	 */
	public java.lang.String toString()
	{
		// When executed, this action sets the Facent's stop flag, and queued actions behind it are
		// not run.
		return "[Action]Die";
	}

	
	/**
	 * Construct Die
	 */
	public Die()
	{
		
	}
}
