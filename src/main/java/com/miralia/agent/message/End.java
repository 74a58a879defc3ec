package com.miralia.agent.message;

import com.miralia.agent.MessageIdentifier;
import com.miralia.agent.MessageReceiver;

/**
 * Announces the sender's departure. Its toString is fixed text, not the class name.
 */
public class End extends AbstractMessage
{

    public MessageIdentifier getIdentifier()
    {
        return AgentMessageIdentifiers.END;
    }
    
    public String toString()
    {
        return "Got to go, sorry!";
    }
    
    public End(MessageReceiver sender)
    {
        super(sender);
    }
}
