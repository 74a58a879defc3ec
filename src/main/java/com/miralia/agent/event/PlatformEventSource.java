package com.miralia.agent.event;

/**
	 Interface to be implemented by classes which can register/deregister PlatformListeners.
*/
public interface PlatformEventSource
{
	/** Register the specified listener within the object. */
	public void addPlatformListener(PlatformListener listener);

	/** Deregister the specified listener from the object. */
	public void removePlatformListener(PlatformListener listener);
    
}
