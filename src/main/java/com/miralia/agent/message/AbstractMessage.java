package com.miralia.agent.message;

import com.miralia.agent.Message;
import com.miralia.agent.MessageIdentifier;
import com.miralia.agent.MessageReceiver;

/**
 * 
 * <p>Title:  AbstractMessage</p>
 * <p>Description:  Base class for the messages that are sent within the agent world.</p>
 */
public abstract class AbstractMessage implements Message
{
    /** The default receiver for this message */
    private MessageReceiver receiver;

    /** The proxy of the sender of this message */
    private final MessageReceiver sender;

    public abstract MessageIdentifier getIdentifier();
    
    public void setReceiver(MessageReceiver receiver)
    {
        this.receiver = receiver;
    }
    
    public MessageReceiver getReceiver()
    {
        return receiver;
    }
    
    public MessageReceiver getSender()
    {
        return sender;
    }
    public String getType()
    {
        return getClass().getName();
    }
    
    /** 
     * Will return true and send if the receiver could be located.
     * The message is dropped otherwise.
     * @return True if the receiver could be found
     */
    public boolean send()
    {
        // With no receiver set the message is dropped and false is returned. NullMessage overrides
        // this to always return true.
        if(receiver == null)
            return false;
        
        receiver.receive(this);
        return true;
    }
    
    /**
     * Send this message directly to the given MessageReceiver.
     * No (more) checking can be done!
     * @param receiver MessageReceiver to send this message to
     */
    public void sendTo(MessageReceiver receiver)
    {
        // Ignores the stored receiver; the argument must not be null.
        receiver.receive(this);
    }
    
    public AbstractMessage(MessageReceiver sender)
    {
        // The sender is stored as the proxy from getProxy, not the object passed in. A null sender
        // throws NullPointerException here.
        this.sender = sender.getProxy();
    }
    
    public String toString()
    {
        return getType();
    }
}
