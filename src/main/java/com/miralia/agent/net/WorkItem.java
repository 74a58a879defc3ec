/*
 * Carries one asynchronous request between threads: a command code with up to three arguments on
 * the way in, and a result or exception plus a finished flag on the way back. The worker stores
 * the outcome with setResult or setException and then calls markFinished. Its notifyAll wakes any
 * thread waiting on this item's monitor.
 */
package com.miralia.agent.net;

/**
 * Work item used to handle asynchronous operations.
 * Some operations may take a long time so they are
 * executed in a seperate thread
 * instead of voluntarily blocking one of the code threads
 * until it is finished.
 * These operations include:
 * Requesting an agent and sending an agent.
 */
public class WorkItem {

	public final static int SEND_AGENT = 0;
	public final static int REQUEST_AGENTS = 1;
	public final static int BROADCAST_MESSAGE = 2;
	public final static int REMOVE_CONNECTION = 3;
	public final static int HANDLE_INCOMING = 4;
	public final static int TERMINATE = 5;
	/**
	 * No constant uses 6, so getCommandName reports such an item as <unknown>.
	 */
	public final static int DISPATCH_AGENT = 7;
	public final static int SET_AGENT_ACCEPTOR = 8;
	public final static int SET_REQUESTAGENTS_HANDLER = 9;
	public final static int REMOVE_ACTIVE_CONNECTIONS = 10;

	int command;
	Object arg1;
	Object arg2;
	Object arg3;
	boolean finished;
	Exception exception;
	Object result;

	public boolean getFinished() {
		return finished;
	}


	/**
	 * Synchronized because Object.notifyAll must be called while holding this item's monitor;
	 * every thread waiting on this object is woken.
	 */
	public synchronized void markFinished() {
		finished = true;
		notifyAll();
	}

	public void setException( Exception exception ) {
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}

	public int getCommand() {
		return command;
	}


	public void setResult( Object result ) {
		this.result = result;
	}


	public Object getResult() {
		return result;
	}


	public Object getArg1() {
		return arg1;
	}

	public Object getArg2() {
		return arg2;
	}

	public Object getArg3() {
		return arg3;
	}

	public String toString() {
		return "WorkItem." + getCommandName();
	}

	public String getCommandName() {
		switch ( command ) {
case SEND_AGENT:
			return "SEND_AGENT";
case REQUEST_AGENTS:
			return "REQUEST_AGENTS";
case BROADCAST_MESSAGE:
			return "BROADCAST_MESSAGE";
case REMOVE_CONNECTION:
		// Requires arg1 to be a Connection; the name adds A/ for an active connection or P/
		// otherwise, followed by its remote address.
		return "REMOVE_CONNECTION " + ( ( (Connection) arg1 ).isActiveConnection() ? "A/" : "P/" ) + ( (Connection) arg1 ).getRemoteAddress();
case HANDLE_INCOMING:
			return "HANDLE_INCOMING";
case TERMINATE:
			return "TERMINATE";
case DISPATCH_AGENT:
			return "DISPATCH_AGENT";
case SET_AGENT_ACCEPTOR:
			return "SET_AGENT_ACCEPTOR";
case SET_REQUESTAGENTS_HANDLER:
			return "SET_REQUESTAGENTS_HANDLER";
case REMOVE_ACTIVE_CONNECTIONS:
			return "REMOVE_ACTIVE_CONNECTIONS";
		}
		return "<unknown>";
	}

	/**
	 * The shorter constructors fill the missing arguments with null.
	 */
	public WorkItem( int command ) {
		this( command, null, null, null );
	}

	public WorkItem( int command, Object arg1 ) {
		this( command, arg1, null, null );
	}

	public WorkItem( int command, Object arg1, Object arg2 ) {
		this( command, arg1, arg2, null );
	}

	public WorkItem( int command, Object arg1, Object arg2, Object arg3 ) {
		this.command = command;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.arg3 = arg3;
	}

}
