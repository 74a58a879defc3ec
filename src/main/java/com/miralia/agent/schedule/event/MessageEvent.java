package com.miralia.agent.schedule.event;

import com.miralia.agent.Message;
import com.miralia.agent.schedule.CooperativeAgent;

/**
 * Carries a message to a cooperative agent. The same instance can carry later messages through
 * reuse.
 */
public class MessageEvent extends com.miralia.agent.schedule.DestinedEvent {
    
    Message message;
    
    public void reuse(Message message) throws SecurityException {
                
        // reuse requires the platform permission, while the constructor does not check it.
        java.security.AccessController.checkPermission(platformPermission);
        
        this.message = message;
    }
        
    public Message getMessage() {
        return message;
    }
    
    /**
     * Creates and stores a string object representing the
     * state of this event.
     *
     * @return String representing this event
     */
    public String toString() {
        return "MessageEvent[message=" + 
        getMessage() + "]";
    }
    

    public MessageEvent(CooperativeAgent agent, Message message) {
        super(agent);
        this.message = message;
    }
        
    
    
}
