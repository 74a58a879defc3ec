package com.miralia.agent.message;

import com.miralia.agent.MessageReceiver;

/**
 * Adds nothing to AbstractMessage; subclasses must supply getIdentifier.
 */
public abstract class SetupConversationMessage extends AbstractMessage
{

    public SetupConversationMessage(MessageReceiver sender)
    {
        super(sender);
    }

}
