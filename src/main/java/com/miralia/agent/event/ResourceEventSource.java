package com.miralia.agent.event;

/**
	 Interface to be implemented by classes which can register/deregister ResourceListeners.
*/
public interface ResourceEventSource
{
	/** Register the specified listener within the object. */
	public void addResourceListener(ResourceListener listener);

	/** Deregister the specified listener from the object. */
	public void removeResourceListener(ResourceListener listener);
}
