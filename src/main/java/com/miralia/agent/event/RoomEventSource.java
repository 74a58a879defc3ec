package com.miralia.agent.event;

/**
	 Interface to be implemented by classes which can register/deregister RoomListeners.
*/
public interface RoomEventSource
{
	/** Register the specified listener within the object. */
	public void addRoomListener(RoomListener listener);

	/** Deregister the specified listener from the object. */
	public void removeRoomListener(RoomListener listener);
    
}
