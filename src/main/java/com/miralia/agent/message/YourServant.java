package com.miralia.agent.message;

import com.miralia.agent.Location;
import com.miralia.agent.MessageIdentifier;
import com.miralia.agent.MessageReceiver;

public class YourServant extends EnterRoomMessage
{
    private final Location currentLocation;
    private final boolean home;
    
    public Location getCurrentLocation()
    {
        return currentLocation;
    }
    
    public boolean isHome()
    {
        return this.home;
    }
    
    public String toString()
    {
        return "Hullo. How may I help you?";
    }
    
    public MessageIdentifier getIdentifier()
    {
        return AgentMessageIdentifiers.YOUR_SERVANT;
    }
    
    /**
     * Carries a Location and a home flag chosen by the caller. Both are final, so reporting a
     * change needs a new message.
     */
    public YourServant(MessageReceiver sender, 
            Location currentLocation, boolean home)
    {
        super(sender);
        this.currentLocation = currentLocation;
        this.home = home;
    }
}
