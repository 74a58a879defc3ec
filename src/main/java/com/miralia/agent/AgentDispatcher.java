package com.miralia.agent;

import com.miralia.agent.net.AgentArrival;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * This thread takes all the arrived agents from the queue.<br>
 * It uses the local room name that arrived with the agent to find out in which Room
 * the agent needs to go, and transports it there.
 */
class AgentDispatcher implements Runnable {
	private final Platform platform;
	public AgentDispatcher(Platform p) {
		platform = p;
	}
	public void run() {
		AccessController.doPrivileged( new PrivilegedAction() {
		public Object run() { privilegedRun(); return null; }
		} );
	}
	public void privilegedRun(){
		while(true){
			try{
				// Retrieve the agent from the queue.
				// This means: wait until an agent comes, and then wake up and deal with him.
				AgentArrival aa = (AgentArrival) this.platform.agentArrivalQueue.retrieve();
				this.platform.sendAgentToLocalRoom((Agent) aa.getAgent(), aa.getLocalRoom());
			}
			catch (Throwable t){
				// Ignore any exception, so that the dispatch thread is not lost
				platform.debug.println("Exception caught in agent dispatch thread, ignoring: " + t);
			}
		}
	}
}
