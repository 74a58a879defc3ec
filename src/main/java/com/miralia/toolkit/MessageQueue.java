package com.miralia.toolkit;

import com.miralia.agent.Message;

/**
 * The Facent needs to have a <code>MessageQueue</code> mailbox. This is the
 * central interface that each mailbox should have.
 *
 **/
public interface MessageQueue
{
	/**
	 * Gets the next message from the Queue, waiting only briefly for 
	 * arrival.
	 */
	public Message getNextMessage();

	/**
	 * Gets the next message from the Queue, waiting at most the
	 * given timeout for arrival.
	 */
	public Message getNextMessageOrWait(long aTimeout);

	/**
	 * Gets the next message from the Queue, waiting for 
	 * arrival.
	 */
	public Message getNextMessageOrWait();
	
	/**
	 * Adds a new message to the Queue's end.
	 * @param message to be added to the queue
	 */
	public void enqueueMessage(Message message);

	/**
	 * Empties the current Queue including all stored messages.
	 */
	public void emptyQueue();
	
	/**
	 * Indicates whether the current Queue is empty.
	 */
	public boolean isEmpty();

	/**
	 * returns (cloned) copy of current MessageQueue.
	 * @return the copy
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException;
}
