package com.miralia.agent.message;

import com.miralia.agent.Message;
import com.miralia.util.Queue;

import java.io.InterruptedIOException;

/**
 * <p>Title:  Inbox</p>
 * 
 * <p>Description:  Filter class for general MessageReceivers. It provides a
 * MessageReceiver with a Queue of Messages. Despite the name, it is not a
 * MessageReceiver in itself. It has to be used as a field in a MessageReceiver.</p>
 */
public class Inbox
{
    
    /** The internal Queue that holds the messages */
    private Queue messageQueue;
    
    /**
     * Called upon creation. The creators should take note that a message
     * can only be received after this Constructor has been called!
     */
    public Inbox()
    {
        // The queue is only assigned here, so every receive and retrieve works on this one
        // instance.
        messageQueue = new Queue();
    }
    
    /**
     * Add a message to the Queue
     * @param msg Message to be put in the Queue
     * @exception InterruptedException Thrown by the Queue
     */
    public void receive(Message msg)
    throws InterruptedException
    {
        messageQueue.enter(msg);
    }
    
    /**
     * Returns a message from the Queue.
     * The processor may yield if the Queue is empty.
     * @return Message from the top of the Queue
     * @exception InterruptedException Thrown by the Queue, for example when
     * the thread is interrupted
     */
    public Message getNextMessageOrWait()
    throws InterruptedException
    {
        return (Message) messageQueue.retrieve();
    }
    
    /**
     * Returns a message from the Queue.
     * The processor may yield if the Queue is empty.
     * The thread will wait at most timeOut seconds for a message.
     * @param timeOut Amount of time in seconds to wait for a message.
     * @return Message from the top of the Queue, or null if the wait
     * ended with an InterruptedIOException
     * @exception InterruptedException Thrown by the Queue, for example when
     * the thread is interrupted
     */
    public Message getNextMessageOrWait(long timeOut)
    throws InterruptedException
    {
        try {
            // The timeout is converted from seconds to milliseconds, e.g. 5 becomes 5000.
            return (Message)messageQueue.retrieve(timeOut*1000);
        } catch(InterruptedIOException e) {
            return null;
        }
   }
}
