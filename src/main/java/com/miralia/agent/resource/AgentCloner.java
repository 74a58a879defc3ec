package com.miralia.agent.resource;

import com.miralia.agent.Agent;
import com.miralia.agent.AgentID;
import com.miralia.agent.Room;
import com.miralia.agent.schedule.AgentScheduleManager;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * The AgentCloner implements a cloning capability for a Room.
 * All it does is clone given Agents correctly. An Agent will most likely not
 * reference the AgentCloner. If you want to modify the name of the clone, you 
 * may subclass this Resource and implement your own <code>getCopyName</code> method.
 */
public class AgentCloner extends Resource {
	public static String COPY = "Clone";
	public static String OF = "of";
	public static String FIRST_COPY = COPY+" "+OF+" ";
	public static String LM = " (";
	public static String RM = ") ";
	
	/**
	 * Returns an Agent newly created with the <code>clone()</code> method
	 *@param	agent	The Agent to be cloned
	 *@return	An exact copy of the Agent, except for the AgentID
	 *@see	Object.clone()
	 */
	public Agent cloneAgent(Agent agent) {
		// The copy's name comes from the original's name through getCopyName.
		return cloneAgent(agent, getCopyName(agent.getID().getName()));
	}
	
	/**
	 * Returns an Agent newly created with the <code>clone()</code> method
	 *@param	agent	The Agent to be cloned
	 *@param	name    The name of the copy
	 *@return	An exact copy of the Agent, except for the AgentID
	 *@see	Object.clone()
	 */
	public Agent cloneAgent(Agent agent, String name) {
		// The new ID is built before cloning, so the copy never keeps the original's ID. The owner
		// and icon come from the original's ID.
		AgentID agentID = AgentCreator.getNewAgentID(name, agent.getAgentID());
		Agent agentCopy;
		try {
			agentCopy = (Agent) agent.clone();
		} catch (CloneNotSupportedException e) {
			// Turns the checked exception into an unchecked one, so callers don't have to declare
			// it.
			throw new RuntimeException(e.toString());	
		}
		agentCopy.setAgentID(agentID);
		try {
			// The clone is initialized as if it had just been deserialized, using this room's
			// view. A failure here stops it before it is scheduled or added.
			agentCopy.initializeAfterSerialization(getRoom().getView());
		} catch (Throwable t) {
			t.printStackTrace();
			throw new RuntimeException("Error in agent initializer.. agent not cloned succesfully.");
		}
		register(agentCopy);
		return agentCopy;
	}
	
	/**
	 * Scheduling runs inside doPrivileged, so it uses this class's permissions rather than the
	 * caller's. The agent is added to the room only after it is scheduled.
	 */
	private void register(final Agent agent) {
		// Holding the agent's lock keeps a runnable agent, whose run() takes it first, from
		// moving or dying before it is in the room.
		synchronized (agent) {
		// schedule agent
	AccessController.doPrivileged(new PrivilegedAction() {
		public Object run() {
			AgentScheduleManager.scheduleAgent(agent);
			return null;
		}
	});	
		// add agent
		getRoom().addAgent(agent);
		}
	}
	
	/** Return name of clone.
	 * @param	name	 The name of agent to be cloned
	 * @return	The name of the clone
	 */
	public String getCopyName(String name) {
		// Examples: "Bob" gives "Clone of Bob", "Clone of Bob" gives "Clone (2) of Bob", and
		// "Clone (2) of Bob" gives "Clone (3) of Bob".
		if (name.startsWith(FIRST_COPY)) {
			return COPY + LM + 2 +RM + OF + " " + name.substring(FIRST_COPY.length());
		} else if (name.startsWith(COPY+LM)) {		
			int innerNumber = name.indexOf(RM);
			// With no ") " after "Clone (", or a non-numeric count, the whole name just gets the
			// "Clone of " prefix.
			if (innerNumber < 0) {
				return FIRST_COPY + name;
			}
			int number=2;
			try {
				number = Integer.valueOf(name.substring((COPY+LM).length(), innerNumber)).intValue();
			} catch(NumberFormatException e){
				return FIRST_COPY + name;
			} 
			// The rest of the name is kept starting at ") ", so "Clone (7) of Bob" becomes "Clone
			// (8) of Bob".
			return COPY + LM + String.valueOf(number +1)+ name.substring(innerNumber);
		} else {
			return FIRST_COPY + name;
		}
	}
	
	public AgentCloner(String name, Room room) {
		super(name, room);
	}
}
