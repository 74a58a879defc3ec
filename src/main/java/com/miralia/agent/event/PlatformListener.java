package com.miralia.agent.event;

import java.util.EventListener;

/**
 Platform listener interface.
 Interface to be implemented by interested parties within the application,
which whish
to receive notifications about all events emitted by the platforms.
*/
public interface PlatformListener extends EventListener
{
	/**
		  Notification gets sent when a room was created.
	*/
	public void roomCreated(PlatformEvent event);

	/**
		  Notification gets sent when a room is removed.
	*/
	public void roomRemoved(PlatformEvent event);

	/**
		  This is event can be used to pass on some data from/to the
		room.
	*/
	public void roomNotification(PlatformEvent event);
}
