package com.miralia.agent.message;

import com.miralia.agent.MessageIdentifier;
import com.miralia.agent.MessageReceiver;

/**
 * < p>Title:  ObjectMessage</p>
 * < p>Description:  Message type used to send objects to Agents.
 * This is a way to communicate without creating new Message classes.</p>
 */
public class ObjectMessage extends AbstractMessage implements AgentMessageIdentifiers
{
    
    private final String type;
    private Object content;
    
    /**
     * Overrides the class-name default with the caller's string. Messages of this class can differ
     * in getType while all sharing OBJECT_MESSAGE as identifier.
     */
    public String getType()
    {
        return type;
    }
    
    public Object getObject()
    {
        return content;
    }
    
    public MessageIdentifier getIdentifier()
    {
        return OBJECT_MESSAGE;
    }
    
    public String toString()
    {
    	return new StringBuffer(
    			   "ObjectMessage of type")
    			    .append(type)
				    .toString();
    }
    /** Creates new ObjectMessage.
     * @param sender MessageReceiver that sends this message
     * @param type Type of the object contained by this, used by the receiver
     * to determine what to do with the object
     * @param obj Object to be sent
     */
    public ObjectMessage(MessageReceiver sender, String type, Object obj)
    {
        // Only the sender's proxy is kept.
        super(sender);
        this.type = type;
        this.content = obj;
    }
}
