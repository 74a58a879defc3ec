package com.miralia.toolkit;

import com.miralia.agent.MessageIdentifier;
import com.miralia.agent.MessageReceiver;
import com.miralia.agent.message.AbstractMessage;

/**
 *	A StringMessage is a container to transfer strings
 */
public class StringMessage extends AbstractMessage {

	/** The message identifier */
	private static MessageIdentifier identifier = MessageIdentifier.getNewInstance("StringMessage");

	/** the string */
	private String string;

	/**
	 *	Method to retrieve the string
	 */
	public String getString() {
		return string;
	}

	/**
	 *	Method to retrieve the type identifier
	 */
	public MessageIdentifier getIdentifier() {
		// Every StringMessage returns the same static identifier, created once when the class
		// loads, so all instances report one message type.
		return identifier;
	}

	/**
	 *	@param receiver the owner of the message
	 *	@param string the string in the message
	 */
	public StringMessage(MessageReceiver receiver, String string) {
		super(receiver);
		// The string is stored as given; null is not rejected.
		this.string = string;
	}
}
