package com.miralia.agent.message;

import com.miralia.agent.MessageIdentifier;
import com.miralia.agent.MessageReceiver;

/**
 * Plain refusal carrying no data. Its identifier is NO and its toString is "No.".
 */
public class No extends AbstractMessage
{
    
    public String toString()
    {
        return "No.";
    }
    
    public MessageIdentifier getIdentifier()
    {
        return AgentMessageIdentifiers.NO;
    }

    public No(MessageReceiver sender)
    {
        super(sender);
    }
}
