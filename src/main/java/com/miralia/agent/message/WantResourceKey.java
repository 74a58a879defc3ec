package com.miralia.agent.message;

import com.miralia.agent.MessageIdentifier;
import com.miralia.agent.MessageReceiver;

public class WantResourceKey extends RequestResourceMessage
{
    
    public String toString()
    {
        return new StringBuffer()
            .append("I want to use the ")
            .append(getResourceName())
            .append(".")
            .toString();
    }
    
    public MessageIdentifier getIdentifier()
    {
        return AgentMessageIdentifiers.WANT_RESOURCE_KEY;
    }
    
    public WantResourceKey(MessageReceiver sender, String resourceName)
    {
        super(sender, resourceName);
    }
}
