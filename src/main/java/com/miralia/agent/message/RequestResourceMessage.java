package com.miralia.agent.message;

import com.miralia.agent.MessageReceiver;

public abstract class RequestResourceMessage extends AbstractMessage
{
    
    private final String resourceName;
    
    public String getResourceName()
    {
        return resourceName;
    }
    
    
    public String toString()
    {
        // The text starts with getType, the class name unless a subclass overrides it. All
        // subclasses here replace this text with their own.
        return new StringBuffer()
            .append(super.toString())
            .append(" about resource ")
            .append(getResourceName())
            .toString();
    }

    public RequestResourceMessage(MessageReceiver sender, String resourceName)
    {
        super(sender);
        this.resourceName = resourceName;
    }
}
