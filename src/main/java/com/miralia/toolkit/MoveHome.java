package com.miralia.toolkit;

/**
 * Move back to home.
 */
class MoveHome extends Move
{
	/**
	 * 
	 * @return "[Action]Move home"
	 */
	public java.lang.String toString()
	{
		// The Facent does not carry this out and reports a failed move instead.
		return "[Action]Move home";
	}	
	
}
