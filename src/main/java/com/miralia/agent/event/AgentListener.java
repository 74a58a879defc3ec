package com.miralia.agent.event;

import java.util.EventListener;

/**
	 Agent listener interface.
	 Interface to be implemented by interested parties within the application,
	which whish to receive notifications about all events emitted by the agents.
*/
public interface AgentListener extends EventListener
{
	/** This agent has suspended. */
	public void agentSuspended(AgentEvent event);

	/** This agent has resumed after suspension. */
	public void agentResumed(AgentEvent event);

	/** This agent has been killed. */
	public void agentKilled(AgentEvent event);

	/**
		Recieve an extension message as Object, passed with the event
		as its parameter.
	*/
	public void agentMessage(AgentEvent event);

	/**
		Exception-type of incident, recieve notification that some error occured within
		the thread handling this agent.
	*/
	public void agentException(AgentEvent event);

	/** This agent is trying to leave the platform. */
	public void agentIsTryingToLeave(AgentEvent event);

	/** This agent has departed. */
	public void agentDepartureSuccesful(AgentEvent event);
	
	/** This agent failed to depart and stayed in the platform. */
	public void agentDepartureFailed(AgentEvent event);

}
