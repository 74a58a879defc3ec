package com.miralia.agent;

/**
 * <p>Objects that implement this interface can receive Messages.
 * Messages are meant to inform the receiver about something which is not known beforehand of
 * the receiver, and/or the receiver must be able to react on that message immediately.
 * </p>
 *
 */

public interface MessageReceiver extends Individual{

	/**
	 * The message that is sent is 'received' a the receiver in a natural thread of execution.
	 * Note that the ID of the Receiver of the message is assumed to be specified in the
	 * Message object, maybe recursively, with another MessageReciever.
	 */
	void receive( Message message );

	/**
	 * Messageproxy mechanism.
	 */
	MessageReceiver getProxy();

	/**
	 * Validate proxy
	 */
	boolean isValid();
}
