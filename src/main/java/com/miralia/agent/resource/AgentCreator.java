package com.miralia.agent.resource;

import com.miralia.agent.Agent;
import com.miralia.agent.AgentID;
import com.miralia.agent.Owner;
import com.miralia.agent.OwnerID;
import com.miralia.agent.Room;
import com.miralia.agent.UniverseConstants;
import com.miralia.agent.schedule.AgentScheduleManager;
import com.miralia.util.Log;
import com.miralia.util.LogTopic;
import com.miralia.util.ObjectConstructor;

import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.Icon;

/**
 * The AgentCreator Resource can create a new Agent in a Room.
 * An Agent will most likely not reference the AgentCreator.
 *  The <code>createAgent()</code> method will create and load an Agent
 * created from a given subclass of Agent, and some arguments and their
 * classes.
 */
public class AgentCreator extends Resource {

	private static LogTopic error = Log.topic("AgentCreator");
	/**
	 * Debug and error messages share one log topic.
	 */
	private static LogTopic debug = error;

	/**
	 * Returns a string representation of this Resource
	 *@return   A human-readable string that represents this Resource's type and name
	 */
	public String toString() {
		return (getClass().getName() + ":       " + this.getName());
	}

	/**
	 * Creates and loads a new Agent
	 *@param	loader	The ClassLoader within which to create the Agent
	 *@param	className	The name of the class of the agent
	 *@param	agentName	The name of the new agent
	 *@param	agentIcon	An Icon for the Agent
	 *@param	owner		The Owner of the agent
	 *@exception ClassNotFoundException thrown if the class cannot be found,
	 *probably because an invalid signed jar was loaded.
	 *@exception ClassCastException thrown if this is attempted to create an
	 *agent for anything other than derivatives of class Agent
	 */
	public Agent createAgent(ClassLoader loader, String className, String agentName, Icon agentIcon, Owner owner)
			throws ClassNotFoundException, ClassCastException, InstantiationException {

		// The ID is built from the owner and the current platform version. The icon is set before
		// construction, so the agent's constructor already sees it.
		AgentID agentID = getNewAgentID(agentName,owner);
		// A null ID becomes an InstantiationException before any class is loaded.
		if (agentID == null) {
			throw new InstantiationException("Could not get new AgentID");
		}
		agentID.setIcon(agentIcon);
		// The only constructor argument is the AgentID, and its type is taken from its runtime
		// class.
		Agent newAgent = construct(loader, className, new Object[] { agentID });
		try {
			// Any failure in the initializer is wrapped in a RuntimeException, and the agent is
			// then neither scheduled nor added to the room.
			newAgent.initializeAfterCreation(getRoom().getView());
		} catch (Throwable t) {
			t.printStackTrace();
			throw new RuntimeException("Agent exception in initializer: " + t);
		}
		register(newAgent);
		return newAgent;
	}

	/**
	 * Creates and loads a new Agent
	 *@param	classloader	The ClassLoader within which to create the Agent
	 *@param	className	The name of the class of the agent
	 *@param	initargs	An Object array holding arguments to be passed to the
	 *Agent constructor
	 *@param	initargtypes An Object array holding Class types of the arguments
	 *@exception ClassNotFoundException thrown if the class cannot be found,
	 *probably because an invalid signed jar was loaded.
	 *@exception ClassCastException thrown if this is attempted to create an
	 *agent for anything other than derivatives of class Agent
	 */
	public Agent createAgent(ClassLoader classloader, String className, Object[] initargs, Class[] initargtypes)
			throws ClassNotFoundException, ClassCastException, InstantiationException {
		Agent newAgent = construct(classloader, className, initargs, initargtypes);
		// Unlike the other overload, exceptions from the initializer pass through here unwrapped.
		newAgent.initializeAfterCreation(getRoom().getView());
		register(newAgent);
		return newAgent;
	}

	/**
	 * The owner comes from the Owner's ID, and the version is the running platform's.
	 */
	public static AgentID getNewAgentID(String agentname, Owner owner) {
		String platformVersion = UniverseConstants.getInstance().getVersion();
		OwnerID ownerID = owner.getOwnerID();
		return new AgentID(agentname, ownerID, platformVersion);
	}


	/**
	 * The owner and icon are copied from the old ID, but the version is always the current
	 * platform's, not the old ID's.
	 */
	public static AgentID getNewAgentID(String agentname, AgentID oldAgentID) {
		OwnerID ownerID = oldAgentID.getOwnerID();
		AgentID newAgentID = null;

		if(oldAgentID instanceof AgentID) {
			Icon icon = oldAgentID.getIcon();	
			newAgentID = new AgentID(agentname, ownerID, UniverseConstants.getInstance().getVersion() ,icon);
		}else {
			newAgentID = new AgentID(agentname, ownerID, UniverseConstants.getInstance().getVersion());
		}
	return newAgentID;		
}
	/** Registers the agent with the local AgentScheduler */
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


	/**
	* Creates and loads a new Agent
	*
	*@param	classLoader	The ClassLoader with which to try to create the Agent
	*@param	className	The name of the AgentCreator class
	*@param	initargs	An array holding arguments passed to the Agent constructor
	*@exception	ClassNotFoundException	thrown if the creator class could not be found
	*@exception	ClassCastException	thrown if this is attempted to create an
	*agent for anything other than derivatives of class Agent
	*/
	public Agent construct(ClassLoader classLoader, String className, Object[] initargs)
	  throws ClassNotFoundException, ClassCastException,InstantiationException {
		// The parameter types are the arguments' exact runtime classes. A null argument throws
		// NullPointerException here.
		int length = initargs.length;
		Class[] initargtypes = new Class[length];
		for (int i=0;i<length;i++) {
			initargtypes[i] = initargs[i].getClass();
		}
		return construct(classLoader, className, initargs,initargtypes);
	}
	
		
	/**
	* Creates and loads a new Agent
	*
	*@param	classLoader	The ClassLoader with which to try to create the Agent
	*@param	className	The name of the AgentCreator class
	*@param	initargs	An array holding arguments passed to the Agent constructor
	*@param	initargtypes An Object array holding Class types of the arguments
	*@exception	ClassNotFoundException	thrown if the creator class could not be found
	*@exception	ClassCastException	thrown if this is attempted to create an
	*agent for anything other than derivatives of class Agent
	*/
	public Agent construct(ClassLoader classLoader, String className, Object[] initargs, Class[] initargtypes)
	  throws ClassNotFoundException, ClassCastException,InstantiationException {

		Object obj;
		try {
			// Reflection failures are turned into InstantiationException, keeping only their
			// message text.
			obj = ObjectConstructor.construct(classLoader, className, initargs,	initargtypes);
		} catch(IllegalAccessException iae) {
			throw new InstantiationException(iae.toString());
		} catch (NoSuchMethodException nsme) {
			throw new InstantiationException(nsme.toString());
		} catch (InvocationTargetException ite) {
			throw new InstantiationException(ite.toString());
		}			
		// The object has already been constructed when this check runs, so a non-Agent class's
		// constructor has run too.
		if (!(obj instanceof Agent)) {
			System.out.println("AgentCreator type is: " + obj.getClass());
			throw new ClassCastException("AgentCreator may only create agents.");
		} else {
			return (Agent) obj;
		}
	}


	public AgentCreator(String name, Room room) {
		super(name, room);
	}
}
