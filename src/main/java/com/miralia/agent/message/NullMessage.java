package com.miralia.agent.message;

import com.miralia.agent.MessageIdentifier;
import com.miralia.agent.MessageReceiver;

/**
 * <p>Title: NullMessage</p>
 *
 * A message that does nothing upon being sent.
 * It's solely to be used as a return argument from a
 * MessageConversation that could not be reached.
 * Its identifier is NO_MESSAGE.
 *
 */

public class NullMessage extends AbstractMessage implements AgentMessageIdentifiers
{
    
    /**
     * Does nothing
     * @return True
     */
    public boolean send()
    {
        // Never delivers, even when a receiver is set, and always reports success, so callers
        // treat it as sent.
        return true;
    }
    
    public MessageIdentifier getIdentifier()
    {
        // NO_MESSAGE comes unqualified from the implemented AgentMessageIdentifiers.
        return NO_MESSAGE;
    }
    
    public String toString()
    {
        return "I've got nothing to say...";
    }
    
    /**
     * Creates a new NullMessage.
     * @param sender MessageReceiver that should be returned as the Sender
     * in AbstractMessage.getSender()
     */
    public NullMessage(MessageReceiver sender)
    {
        super(sender);
    }
}
