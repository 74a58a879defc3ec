package com.miralia.agent;

/**
 * <p>A Message is an object that can contain any data, and sent from one place
 * to another in a consistent way, by making the intermediate nodes responsible for
 * successful transfer.</p>
 *
 */

public interface Message {

	/**
	 * Who was the sender of this message? The sender can be another Agent, an Organisation,
	 * a Service or some other entity. Does not have to be completed. It is filled in by the
	 * MessageReceiver when the Message was sent, because then it is sure who sent it.
	 * <p>For messages between Home-agents it should contain the <code>AgentID</code> of the sender.</p>
	 * @return A MessageReceiver object where the Sender of this Message can be found, or
	 * <code>null</code> if no MessageReceiver was specified.
 	 */
	MessageReceiver getSender();

	/**
	 * Who should receive this message?
	 * @return MessageReceiver object where this Message should be delivered to, or <code>null</code>
	 * if the target receiver is not (yet) known.
	 */
	MessageReceiver getReceiver();

	/**
	 * Assigns a receiver to this message.
	 */
	void setReceiver( MessageReceiver receiver );

	/**
	 * To which sort of Agent is the message most likely to be? A message type must be
	 * passed to perform pattern matches. Normal Message types should be human readable,
	 * such as "ReplyMessage", "GetYourselfMessage", "GetMeOutMessage" or the likes.
	 * They should be descriptive, and should always end with the word "Message" so that
	 * the type is recognised as a such.
	 * @return The type of the message in human-readable form. If the type of the message
	 * is not specified, it should return "NoType", without the "Message" at the end.
	 */
	String getType();

	/**
	 * A unique identification of the message.
	 * To be used with replies to messages.
	 * */
	 public MessageIdentifier getIdentifier();

	/**
	 * Bounce the message from the sender of the message to the receiver. Use this method
	 * when you don't know there the receiver is, because deep down, the receiver knows
	 * it by itself.
	 * Sending routine should be asynchronous.
	 * @return <code>true</code> if the message has been sent, or <code>false</code> if some
	 * kind of error has occurred. The MessageReceiver object can choose to log this message.
	 */
	boolean send();

	/**
	 * Sends a message to the specified receiver, forcing its specified receiver to be null.
	 * Therefore, the message is sent explicitly to <b>your</b> receiver.
	 * Sending routine should be asynchronous.
	 *
	 * Contract: Alternates getReceiver, and sends that receiver the following:
	 * <code>setReceiver(MessageSender);</code>
	 * <code>send()</code>
	 * @param receiver The MessageReceiver object where the Message should go.
	 */
	void sendTo( MessageReceiver receiver );

	/**
	 *	Returns the message in humanly readable form (if possible)
	 */
	String toString();
}
