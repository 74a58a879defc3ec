package com.miralia.agent.event;

import java.util.EventListener;

/**
 Room listener interface.
 Interface to be implemented by interested parties within the application, which whish
to receive notifications about all events emitted by the agents in the rooms.
*/
public interface RoomListener extends EventListener
{
	/**
	 An agent has arrived in the room.
	*/
	public void agentArrived(RoomEvent event);

	/**
	 An agent has departed from the room.
	*/
	public void agentDeparted(RoomEvent event);

	/**
		This is event can be used to pass on some data from/to the
	agent.
	*/
	public void agentNotification(RoomEvent event);
	    
}
