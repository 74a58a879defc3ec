package com.miralia.agent.event;

/**
	 Interface to be implemented by classes which can register/deregister
	AgentListeners to the Agent layer.
*/
public interface AgentEventSource
{
	/** Register the specified listener within the object. */
	public void addAgentListener(AgentListener listener);

	/** Deregister the specified listener from the object. */
	public void removeAgentListener(AgentListener listener);

	/**
		Fire a AgentEvent event to all registered AgentListeners.
		All listeners will be cycled through and the applicable method
		will be called.
	*/
	public void fireAgentEvent(AgentEvent event);
}
