package com.miralia.toolkit;

import com.miralia.agent.AgentID;
import com.miralia.agent.Itinerary;
import com.miralia.agent.Location;
import com.miralia.agent.MessageReceiver;
import com.miralia.agent.OwnerID;
import com.miralia.agent.RoomView;

import java.io.Serializable;

/**
 * The AgentKnowledge implementation for Facents. It gives the task access
 * to the information of its Facent by delegating to the Facent.
 */
public class FacentKnowledgeImpl implements AgentKnowledge, Cloneable, Serializable
{
	/**
	 * Every getter delegates to this Facent, so the answers always reflect its current state
	 * rather than a snapshot.
	 */
	protected AutonomousFacentImpl parent;
	
	/**
	 * Get the owner ID of the agent.
	 */
	public OwnerID getOwnerID()
	{
        return parent.getOwnerID();
	}
	
	/**
	 * Get the home location of the agent, which is the location of its current room.
	 * @return the home location
	 */
	public Location getHomeLocation()
	{
		// Facents do not move, so the home location is simply the location of the current room.
		return parent.getRoom().getLocation();
	}
	
	/**
	 * Sets the home location. Facents don't support changing it,
	 * so this has no effect.
	 */
	public void setHomeLocation(Location loc)
	{
		// Delegates to an empty method, so the home location never changes.
		parent.setHomeLocation(loc);
	}

	/**
	 * Always the current room of the Facent! This call
	 * returns the current room of the Facent.
	 * @return room of the Facent
	 */
	public RoomView getCurrentRoom()
	{
		return parent.getRoom();
	}
	
	/**
	 * Always the current location of the Facent! This call
	 * returns the current location of the Facent.
	 * @return the current location
	 */
	public Location getCurrentLocation()
	{
		// Always equal to getHomeLocation, since Facents stay in one room.
		return getHomeLocation();
	}
	
	/**
	 * Gets the current inbox of the agent.
	 * @return the mailbox
	 */
	public MessageQueue getInbox()
	{
		return parent.getInbox();
	}

	/**
	 * Gets the current Actionqueue of the agent.
	 * @return the action queue
	 */
	public ActionQueue getActionQueue()
	{
		return parent.getActionQueue();
	}

	/**
	 * Returns the current AgentID of the agent itself. 
	 * @return the agent ID
	 */
	public com.miralia.agent.AgentID getAgentID()
	{
        return parent.getAgentID();
	}
	
	/**
	 * Retrieve our own itinerary.
	 * @return the itinerary
	 */
	public Itinerary getItinerary()
	{
		// The Facent always returns null here.
		return parent.getItinerary();
	}
	
	/**
	 * Gets the public MessageReceiver interface for
	 * the   Facent. 
	 * @return MessageReceiver interface to this Facent.
	 */
	public MessageReceiver getProxy()
	{
		return parent.getProxy();
	}
	
	public Object clone() throws CloneNotSupportedException 
	{		
	    // A shallow copy that still points at the original parent. AutonomousFacentImpl.clone
	    // creates fresh knowledge instead for that reason.
	    return super.clone();
	}
	
	public FacentKnowledgeImpl(AutonomousFacentImpl parent)
	{
		this.parent = parent;
	}

	/**
	 * Fires a property change on the Facent.
	 * @param propertyName
	 * @param oldValue
	 * @param newValue
	 */
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	{
		// Has no effect until a listener has been added to the Facent.
		parent.firePropertyChange(propertyName,oldValue,newValue);		
	}
}
