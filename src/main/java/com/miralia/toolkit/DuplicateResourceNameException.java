package com.miralia.toolkit;

import com.miralia.agent.Room;

/**
 * An exception to describe when an give Resource is going to be added to a
 * Room with which already a Resource with the given name.
 *
 */
public class DuplicateResourceNameException extends EnvironmentException
{
	/**
	 * The resource name that was already in use in the Room.
	 */
	private String resourceName = null;
	
	/**
	 * The Room that already contains an Effector or Sensor with
	 * the given name.
	 */
	private Room room = null;
	
	/**
	 * Retrieve the room that contains the Resource with the given name.
	 * @return The room
	 */
	public Room getRoom()
	{
		return room;
	}
	
	/**
	 * Retrieves the Resource name that was duplicate in the room.
	 * @return The resource name
	 */
	public String getResourceName()
	{
		return resourceName;
	}
	
	public DuplicateResourceNameException(Room room, String resourceName)
	{
		// The message is built from room.getName(), so room must not be null. The name is kept for
		// callers that want to rename and retry.
		super(room.getName() + " already contains a resource named " + resourceName);
		this.room = room;
		this.resourceName = resourceName;
	}
}
