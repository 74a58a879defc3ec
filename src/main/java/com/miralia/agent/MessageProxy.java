package com.miralia.agent;

import com.miralia.util.Log;
import com.miralia.util.LogTopic;

import java.io.Serializable;

/**
 * messageproxy Class.
 *
 * TODO: Delegates only the most necessary methods.
 */

public class MessageProxy implements MessageReceiver, Serializable, Cloneable {

	/**
	 * Debugging.
	 */
	private static LogTopic error = Log.topic("Message");

	/**
	 * Returned by getID once the proxy is invalidated, so getID never returns null.
	 */
	private static AgentID NullID = new AgentID( "<Invalid proxy>", new OwnerID("Null owner"), UniverseConstants.getInstance().getVersion());


	/**
	 * The real receiver
	 */
	private MessageReceiver receiver;


	/**
	 * Clones the Proxy (should only be
	 * called in dire situations)
	 */

	public Object clone( ) throws CloneNotSupportedException {
		// The clone shares the receiver, but invalidating one copy leaves the other still
		// forwarding.
		return super.clone();
	}


	/***************************************
	 * BEGIN OF MessageReceiver METHODS.   *
	 ***************************************/


	/**
	 * Get current proxy.
	 */
	public MessageReceiver getProxy() {
		return this;
	}


	public Identity getID() {
		if (receiver == null){
			return NullID;
		}else
			return receiver.getID();
	}


	/**
	 * Tell the proxy to receive a Message.
	 * Forwards the message to the real receiver! (delegates)
	 */

	public void receive(Message msg) {
		// After invalidation, messages are dropped without notice.
		if (receiver!=null){
		    receiver.receive( msg );
		}
	}

	/***************************************
	 * END OF MessageReceiver METHODS.     *
	 ***************************************/


	/**
	 * A proxy is equal if its receiver is equal.
	 */
	public boolean equals(Object o){
		if ( o == this )
			return true;
		// An invalidated proxy equals only itself.
		if ( receiver==null )
			return false;
		else if((o!=null) && (o.getClass() == getClass()) ){
			if(o instanceof MessageProxy)
				return receiver.equals(((MessageProxy)o).receiver);
			else if(o instanceof MessageReceiver)
				return ((MessageReceiver)o).equals(receiver);
			else
				return false;
		}
		return false;

	}


	/**
	 * Equal proxies hash alike: a valid proxy hashes as its receiver.
	 */
	public int hashCode(){
		if ( receiver==null )
			return super.hashCode();
		return receiver.hashCode();
	}


	public String toString() {
		if (receiver == null)
			return "Invalid proxy";
		else
			return new StringBuffer().append("ProxyTo[").append(receiver.getID().toString()).append("]").toString();
	}

	/**
	 * Invalidate this proxy which is in the process of
	 * disconnecting.  The sender should then wait for a
	 * reconnection from the new location.
	 */
	public void invalidate(MessageReceiver sender) {
		// Only the current receiver, compared by reference, can invalidate. Nothing in this class
		// sets the receiver again afterwards.
		if (sender == receiver)
			receiver = null;
	}



	/**
	 * Test validity of this mproxy.
	 */
	public boolean isValid(){
		return (receiver != null);
	}




	/**
	 * Create a proxy that forwards to the given receiver.
	 * A <code>null</code> receiver is refused.
	 */
	public MessageProxy(MessageReceiver _receiver) {
		// Refusing null means every proxy starts out valid.
		if ( _receiver == null ){
			error.println("Oops. someone doesn't know who he is.");
			throw new RuntimeException("Null-receiver in MessageProxy set.");
		}
		receiver = _receiver;
	}


}
