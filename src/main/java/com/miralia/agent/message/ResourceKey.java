package com.miralia.agent.message;

import com.miralia.agent.MessageIdentifier;
import com.miralia.agent.MessageReceiver;
import com.miralia.agent.resource.ResourceView;

public class ResourceKey extends RequestResourceMessage
{
    
    /**
     * Access to the resource travels as this ResourceView. The other resource replies carry only
     * the name.
     */
    private final ResourceView resourceProxy;
    
    public ResourceView getResourceProxy()
    {
        return resourceProxy;
    }
    
    public String toString()
    {
        return new StringBuffer()
            .append("Here it is, a beautiful ")
            .append(getResourceName())
            .toString();
    }
    
    public MessageIdentifier getIdentifier()
    {
        return AgentMessageIdentifiers.RESOURCE_KEY;
    }
    
    /**
     * The resourceProxy is stored as given and returned unchanged by getResourceProxy.
     */
    public ResourceKey(MessageReceiver sender, String resourceName, ResourceView resourceProxy)
    {
        super(sender,resourceName);
        this.resourceProxy = resourceProxy;
    }
}
