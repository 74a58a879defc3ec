package com.miralia.agent.message;

import com.miralia.agent.MessageIdentifier;
import com.miralia.agent.MessageReceiver;

/**
 * < p>Title: ResourceNotAvailable</p>
 * < p>Description: Message indicating that the requested resource is not
 * available at this location.</p>
 * */
public class ResourceNotAvailable extends RequestResourceMessage
{
    /**
     * The resource name is inserted as given; a null name prints as "null", e.g. "The resource
     * null is not available here.".
     */
    public String toString()
    {
        return new StringBuffer()
            .append("The resource ")
            .append(getResourceName())
            .append(" is not available here.")
            .toString();
    }
    
    public MessageIdentifier getIdentifier()
    {
        return AgentMessageIdentifiers.RESOURCE_NOT_AVAILABLE;
    }
    
    public ResourceNotAvailable(MessageReceiver sender, String resourceName)
    {
        super(sender, resourceName);
    }
}
