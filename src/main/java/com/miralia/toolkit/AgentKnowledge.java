package com.miralia.toolkit;

import com.miralia.agent.AgentID;
import com.miralia.agent.Itinerary;
import com.miralia.agent.Location;
import com.miralia.agent.MessageReceiver;
import com.miralia.agent.OwnerID;
import com.miralia.agent.RoomView;

/**
 * the toolkit view of an agent:
 * this interface defines what a task can know about the hosting agent
 * 
 */	
public interface AgentKnowledge {

    public Location getCurrentLocation();
    public AgentID getAgentID();
    public OwnerID getOwnerID();
    public Location getHomeLocation();
    /**
     * Changes where MoveHome actions and goHome send the agent.
     */
    public void setHomeLocation(Location l);
    public MessageReceiver getProxy();
    public RoomView getCurrentRoom();
    /**
     * The inbox is where the agent's receive() puts incoming messages for the task.
     */
    public MessageQueue getInbox();
    /**
     * Actions enqueued here are run by the agent after the task's reason() returns.
     */
    public ActionQueue getActionQueue();
    public Itinerary getItinerary();
    public Object clone() throws CloneNotSupportedException;

    // BEAN PATTERN 
    public void firePropertyChange(String propertyName,
            Object oldValue,
            Object newValue);



}
