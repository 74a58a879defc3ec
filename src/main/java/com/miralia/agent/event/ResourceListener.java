package com.miralia.agent.event;

import java.util.EventListener;

/**
	 Resource listener interface.
	 Interface to be implemented by interested parties within the _application_,
	including agents.
*/
public interface ResourceListener extends EventListener
{

	/**
		  Notification gets sent when a resource was created.
	*/
	public void resourceCreated(ResourceEvent event);

	/**
		  Notification gets sent when a resource was removed.
	*/
	public void resourceRemoved(ResourceEvent event);

	/**
		  This is event can be used to pass on some data from/to the
		resource.
	*/
	public void resourceNotification(ResourceEvent event);
}
