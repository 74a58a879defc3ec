/*
 * Pairs an agent object with a local room name, set by the constructor and read through getters.
 */
package com.miralia.agent.net;

public class AgentArrival {
	String localRoom;
	Object  agent;       
	public String getLocalRoom(){return this.localRoom;}
	public Object getAgent(){return this.agent;}
	
	public AgentArrival(String localRoom,Object agent){
		this.localRoom = localRoom;
		this.agent = agent;
	}
}
