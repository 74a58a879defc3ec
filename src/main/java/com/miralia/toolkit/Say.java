package com.miralia.toolkit;

import com.miralia.agent.Message;

/**
 * Class to say a certain content to a certain receiver.
 */
class Say implements Action
{
	/* the message the agent wants to communicate */
	private Message message = null;
	
	/**
	 * Returns the Message to speak.
	 * @return the message
	 */
	public Message getMessage()
	{
		return message;
	}
	
	/**
	 * @return "[Action]Say msg"
	 */
	public String toString()
	{
		// A null message prints as "[Action]Say null".
		return "[Action]Say " + message;
	}
	
	/**
	 * Construct the action to say the message.
	 * @param m The message the Agent wants to communicate.
	 */
	public Say(Message m)
	{
		// Executing this action calls send() on the message, so it must not be null by then.
		message = m;
	}
}
