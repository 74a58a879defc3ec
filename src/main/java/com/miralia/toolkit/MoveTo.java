package com.miralia.toolkit;

import com.miralia.agent.Location;

/**
 * Move to given Location.
 */
class MoveTo extends Move
{
	/**
	 * The Location to move to.
	 */
	private Location nextLocation = null;
	
	/**
	 * Returns the Location the Agent wants to move to.
	 * @return destination Location
	 */
	public Location getNextLocation()
	{
		return nextLocation;
	}
	
	/**
	 * 
	 * @return "[Action]Move to [location]"
	 */
	public java.lang.String toString()
	{
		// A null destination prints as "null", so the text never fails.
		return "[Action]Move to "+nextLocation;
	}
	
	/**
	 * Creating this class will not cause the Agent to move to the specified room.
	 * @param dest The Location to move to.
	 */
	public MoveTo(Location dest)
	{
		// The destination may be null; the Facent does not read it when reporting the failed move.
		nextLocation = dest;
	}
}
