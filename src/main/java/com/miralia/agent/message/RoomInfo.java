package com.miralia.agent.message;

import com.miralia.agent.MessageIdentifier;
import com.miralia.agent.MessageReceiver;

import java.util.Dictionary;

public class RoomInfo extends EnterRoomMessage
{
    private final Dictionary facents;
    private final String[] resources;
    
    public Dictionary getFacents()
    {
        return facents;
    }
    
    public String[] getResources()
    {
        return resources;
    }
    
    public String toString()
    {
        return "Here is a leaflet about this interesting room.";
    }
    
    public MessageIdentifier getIdentifier()
    {
        return AgentMessageIdentifiers.ROOM_INFO;
    }

    /**
     * The Dictionary and array are stored by reference, so later changes by either side show
     * through the getters.
     */
    public RoomInfo(MessageReceiver sender, Dictionary facents, String[] resources)
    {
        super(sender);
        this.facents = facents;
        this.resources = resources;
    }
}
