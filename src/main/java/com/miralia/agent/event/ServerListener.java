package com.miralia.agent.event;

import java.util.EventListener;

/**
 An interface for recieving server notifications
 Interface to be implemented by interested parties within the _application_,
including agents.
*/
public interface ServerListener extends EventListener
{

	/**
		  Notification gets sent when a platform was created.
	*/
	public void platformCreated(ServerEvent event);

	/**
		  Notification gets sent when a platform was removed.
	*/
	public void platformRemoved(ServerEvent event);

	/**
		  This is event is used to pass on some data from/to the
		server.
	*/
	public void platformNotification(ServerEvent event);

	/**
		  This event is send when server is being shut down.
	*/
	public void serverShutdown(ServerEvent event);


}
