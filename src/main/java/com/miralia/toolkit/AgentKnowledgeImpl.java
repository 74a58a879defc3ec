/*
 * Gives a task access to its hosting agent by forwarding each call except clone to the
 * AutonomousAgentImpl given at construction, so every answer reflects the agent's state at the
 * time of the call.
 */
package com.miralia.toolkit;

import com.miralia.agent.AgentID;
import com.miralia.agent.Itinerary;
import com.miralia.agent.Location;
import com.miralia.agent.MessageReceiver;
import com.miralia.agent.OwnerID;
import com.miralia.agent.RoomView;

import java.io.Serializable;

/**
 * AgentKnowledge implementation that delegates
 * to the hosting autonomous agent
 */

public class AgentKnowledgeImpl implements AgentKnowledge,
Cloneable, Serializable {

    // fields:
    protected AutonomousAgentImpl parent;

    /**
     * Changes the agent's own home, so a later MoveHome action travels to l.
     */
    public void setHomeLocation(Location l) {
        parent.setHomeLocation(l);
    }

    public MessageReceiver getProxy() {
        return parent.getProxy();
    }
    
    public OwnerID getOwnerID() {
        return parent.getOwnerID();
    }

    public Itinerary getItinerary() {
        return parent.getItinerary();
    }

    public MessageQueue getInbox() {
        return parent.getInbox();
    }

    public Location getHomeLocation() {
        return parent.getHomeLocation();
    }

    public RoomView getCurrentRoom() {
        return parent.getRoom();
    }

    public Location getCurrentLocation() {
        return parent.getCurrentLocation();
    }

    public AgentID getAgentID() {
        return parent.getAgentID();
    }

    public ActionQueue getActionQueue() {
        return parent.getActionQueue();
    }

    
    /**
     * Shallow copy that still points at the same parent, so a cloned agent needs a new instance,
     * which AutonomousAgentImpl.clone creates.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }  

    
    public void firePropertyChange(String propertyName,
            Object oldValue, 
            Object newValue) {
        // Nothing is fired until a listener has been added to the agent, because the agent creates
        // its PropertyChangeSupport only then.
        parent.firePropertyChange(propertyName, oldValue, newValue);
    }


    /**
     * agent must not be null, since every forwarding method dereferences it.
     */
    public AgentKnowledgeImpl(AutonomousAgentImpl agent) {
        parent = agent;
    }

}
