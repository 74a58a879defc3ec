package com.miralia.agent.message;

import com.miralia.agent.MessageReceiver;

/**
 * <p>Title: EnterRoomMessage</p>
 * 
 * <p>Description: Base class for the messages exchanged when an agent
 * enters a room.</p>
 * */
public abstract class EnterRoomMessage extends AbstractMessage
{

    /**
     * Called upon creation from an Agent.
     * @param sender MessageReceiver
     */
    public EnterRoomMessage(MessageReceiver sender)
    {
        // Passes the sender up, where its proxy is kept, so the sender must not be null.
        super(sender);
    }

}
