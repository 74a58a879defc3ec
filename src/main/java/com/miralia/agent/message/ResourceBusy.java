package com.miralia.agent.message;

import com.miralia.agent.MessageIdentifier;
import com.miralia.agent.MessageReceiver;

/**
 * Reply saying the named resource is busy for now. ResourceNotAvailable is the separate reply
 * saying it is absent here.
 */
public class ResourceBusy extends RequestResourceMessage
{
    
    public String toString()
    {
        return new StringBuffer()
            .append("I'm sorry, but you can't use the ")
            .append(getResourceName())
            .append(". It's busy at the moment.")
            .toString();
    }
    
    public MessageIdentifier getIdentifier()
    {
        return AgentMessageIdentifiers.RESOURCE_BUSY;
    }

    public ResourceBusy(MessageReceiver sender, String resourceName)
    {
        super(sender, resourceName);
    }
}
