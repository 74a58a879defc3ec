package com.miralia.agent.message;

import com.miralia.agent.MessageReceiver;

/**
 * Adds nothing to AbstractMessage; subclasses must still supply getIdentifier.
 */
public abstract class ConversationMessage extends AbstractMessage
{

    public ConversationMessage(MessageReceiver sender)
    {
        super(sender);
    }

}
