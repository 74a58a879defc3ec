package com.miralia.agent.message;

import com.miralia.agent.MessageIdentifier;
import com.miralia.agent.MessageReceiver;

/**
 * Refusal in the room-entry exchange. Its identifier is GO_AWAY and its toString is fixed text.
 */
public class GoAway extends EnterRoomMessage
{
    
    public String toString()
    {
        return "Look pal, you're not wanted here!";
    }
    
    public MessageIdentifier getIdentifier()
    {
        return AgentMessageIdentifiers.GO_AWAY;
    }

    public GoAway(MessageReceiver sender)
    {
        super(sender);
    }
}
