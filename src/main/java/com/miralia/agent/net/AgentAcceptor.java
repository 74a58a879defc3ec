/*
 * Callback that hands an agent object to a named local room.
 */
package com.miralia.agent.net;

public interface AgentAcceptor {
	void acceptAgent(String localRoom, Object agent);
}
