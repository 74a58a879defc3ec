package com.miralia.toolkit;

import com.miralia.agent.Platform;

/**
 * An exception to describe the case that there already exists a Room
 * with the given name on the given Platform.
 */
public class DuplicateRoomNameException extends EnvironmentException
{
	/**
	 * The platform that was targeted for room creation.
	 */
	private Platform destination = null;
	
	/**
	 * The roomname that was already in use on the destination.
	 */
	private String roomname = null;
	
	/**
	 * Returns the platform that was target for the creation of
	 * the room.
	 * @return The platform
	 */
	public Platform getDestination()
	{
		return destination;
	}
	
	/**
	 * Returns the roomname that was already in use.
	 * @return The room name
	 */
	public String getRoomName()
	{
		return roomname;
	}
	
	/**
	 * Construct the exception.
	 * @param destination The destination platform of the room
	 * @param roomname The name of the room that raised the exception.
	 */
	public DuplicateRoomNameException(Platform destination, String roomname)
	{
		// The message uses the platform's address rather than its name, so destination must not be
		// null.
		super(roomname + " already exists on " + destination.getAddress());
		this.destination = destination;
		this.roomname = roomname;
	}
}
