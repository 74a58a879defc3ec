package com.miralia.agent.event;

/**
	 Interface to be implemented by classes which can register/deregister ServerListeners.
*/
public interface ServerEventSource
{
	/** Register the specified listener within the object. */
	public void addServerListener(ServerListener listener);

	/** Deregister the specified listener from the object. */
	public void removeServerListener(ServerListener listener);   
}
