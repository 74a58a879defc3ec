package com.miralia.toolkit;

import com.miralia.agent.Message;
import com.miralia.util.Queue;

/**
 * The base implementation of the <code>MessageQueue</code> structure, built on a Queue.
 */
class MessageQueueImpl extends Queue implements MessageQueue 
{
    /**
	 * @return if current MessageQueue is empty
     * @see MessageQueue#isEmpty()
     */
    public boolean isEmpty()
    {
        // Counts only retrievable items, so empty means nothing can be taken right now.
        return getRetrievable() == 0;
    }

    /**
     * get the next message or wait for a certain time, for timeout == -1 we wait forever.
     * @param aTimeout in ms
     * @return next message, or null if none could be retrieved
     * @see MessageQueue#getNextMessageOrWait(long)
     */
	public Message getNextMessageOrWait(long aTimeout)
	{
        Message result = null;
		try
        {
            // Any failure, including a timeout, is swallowed, and the method then returns null.
            result = (Message) retrieve(aTimeout);
        } 
        catch (Exception e)
        {
        }
        return result;
	}

    /**
     * get next message or wait for it.
     * @return The next message
     * @see MessageQueue#getNextMessageOrWait()
     */
    public Message getNextMessageOrWait()
    {
        // Passes -1 as the timeout, which per the method above means waiting without limit.
        return getNextMessageOrWait(-1);
    }
    
    /**
     * get next message or wait 10 ms.
     * @return the next message
     */
    public Message getNextMessage()
    {
        // Waits at most 10 ms, so callers must expect null when no message is queued.
        return getNextMessageOrWait(10);
    }

    /**
     * enqueue a message.
     * @see MessageQueue#enqueueMessage(com.miralia.agent.Message)
     */
    public void enqueueMessage(Message aMessage)
    {
        enter(aMessage);
    }

    /**
     * empty queue.
     * @see MessageQueue#emptyQueue()
     */
    public void emptyQueue()
    {
        while (!isEmpty())
        {
        	// Removes one item per pass; failures are ignored and the emptiness check repeats.
        	try { retrieve(0); } catch (Exception e) {}
        }
    }

	/**
	 * clone current MessageQueue
	 * @return cloned copy
	 * @throws CloneNotSupportedException
	 * @see MessageQueue#clone()
	 */
	public Object clone() throws	CloneNotSupportedException  {
		return super.clone();
	}
}
