package com.miralia.agent.message;

import com.miralia.agent.MessageIdentifier;
import com.miralia.agent.MessageReceiver;

/**
 * <p>Title: EnlightenMe</p>
 * 
 * <p>Description: Message asking what the current room looks like.</p>
 * */
public class EnlightenMe extends EnterRoomMessage
{
    
    public MessageIdentifier getIdentifier()
    {
        return AgentMessageIdentifiers.ENLIGHTEN_ME;
    }
    
    /**
     * Replaces the class-name default with a fixed phrase. getType still returns the class name.
     */
    public String toString()
    {
        return "Well, what does this place look like?";
    }
    
    public EnlightenMe(MessageReceiver sender)
    {
        super(sender);
    }
   
}
