package com.miralia.agent;

import com.miralia.agent.event.AgentEvent;
import com.miralia.agent.event.AgentEventSource;
import com.miralia.agent.event.AgentListener;
import com.miralia.agent.message.Inbox;
import com.miralia.agent.resource.TransporterView;
import com.miralia.util.EventDispatcher;
import com.miralia.util.LogTopic;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

/**

An active, mobile agent that travels to other places, hosts, to perform
tasks for its owner and return. The visiting agent implements runnable.
Applications that want to create VisitingAgent's have to extend this class.

<p>Subclasses should implement default contructor and runAgent() method.
The runAgent() method should be synchronized with methods that can be invoked by other agents. This
condition is imposed because the mobility functional requires the agent thread to be
completely stopped before moved to a new location. This can be done if all the methods 
(including its own) that are invoked by other agents are synchronized.
The runAgent() should handle StopAgentThreadException if there is an active monitor
on the agent object.

*/

public abstract class VisitingAgent implements Cloneable, Runnable, SocialAgent, MobileAgent, AgentEventSource, PropertyChangeListener
{
	private static LogTopic debug = new LogTopic("VisitingAgent");

	transient private Inbox messageBox = new Inbox();
	private transient int actionType;
	private transient Object actionParameter;
	private static int MOVE = 1;
	private static int DIE = 2;
	private static int LIVE = 0;

	private transient Location currentLocation;
	private Location formerLocation;

	protected transient Thread myThread;

	protected long lifeSpan = 0;
	protected long startTime = 0;
	protected long age = 0;

	private AgentID agentID;
	protected Location homeLocation = null;

	private transient MessageProxy proxy;
	private transient RoomView currentRoom;
	private transient MessageReceiver butler;

	private transient EventDispatcher eventDispatcher;

	final static int maxExceptions = 5;
	final static long exceptionTimeout = 5000;		// milliseconds
	long lastExceptionTime;
	int numExceptions;





	/**
	 * Inform the agent that it should stop or pause and wait for other activities.
	 * The runAgent() method should catch this exception, do some maintenance and
	 * return to runAgent().
	 */
	static class StopAgentThreadException extends Exception
	{
		StopAgentThreadException(String s)
		{
			super(s);
		}

		StopAgentThreadException()
		{
		} // end StopAgentThreadException()

	} // end class StopAgentThreadException






	////////////////////////////////////////////
	// 	behavior stuff

    /**
     * Register an event listener requesting events.
     * An arbitrary number of listeners can be registered.

	 * @param client The listener requesting events.
    */

	public final void addAgentListener(AgentListener client)
	{
		// eventDispatcher is transient, so it is null after deserialization and is created on
		// first use.
		if (eventDispatcher == null)
			eventDispatcher = new EventDispatcher();

		eventDispatcher.addListener(client);
	}






	public Object clone() throws CloneNotSupportedException
	{
		VisitingAgent that = (VisitingAgent) super.clone();

		that.currentLocation = (this.currentLocation == null) ? null : (Location) this.currentLocation.clone();
		that.formerLocation = (this.formerLocation == null) ? null : (Location) this.formerLocation.clone();
		// The clone gets its own empty inbox and proxy, no thread, so that run() can bind one, and
		// no listeners, so that the rooms of the two agents follow each agent apart. Every other
		// field left alone by Object.clone still refers to the same object as the original.
		that.messageBox = new Inbox();
		that.myThread = null;
		that.eventDispatcher = null;
		that.proxy = new MessageProxy(that);

		return that;
	}






	/**
	 * Request the agent to die. The agent thread stops after runAgent() returns.
	 *
	 */

	public final void die()
	{
		// Only records the request. run() acts on it after the current runAgent() call returns.
		actionType = DIE;
	}






	/**
	 * Checks if the agent has been asked to stop, either to die or to move.
	 *
	 */

	public boolean mustStop()
	{
		// True for both DIE and MOVE. runAgent() can poll this to return promptly.
		return (actionType != LIVE);
	}






	/**
	 * Invalidate the proxy and update the age before the agent dies.
	 *
	 *
	 */

	public void doBeforeDying()
	{
		// Adds the time since the last start to age. startTime is reset on creation, on arrival
		// and after a failed move, so age sums the time spent across hosts.
		age += System.currentTimeMillis() - startTime;
		proxy.invalidate(this);
	}






	/**
	 * Perform some necessary cleanup before a moving the agent to a new {@link Location}.
	 * This implementation invalidates the agent's proxy, to prevent any
	 * messages reaching the agent while it is being migrated, and records the age and location.
	 * Override doBeforeMove for additional subclass-specific actions.
	 *
	 */

	public void doBeforeMove()
	{
		age += System.currentTimeMillis() - startTime;
		proxy.invalidate(this);

		formerLocation = getCurrentLocation();
	}






	/**
	 * Fire an event to all listeners

	 *	@param	e	The event to fire.
	*/

	public final void fireAgentEvent(AgentEvent e)
	{
		// Created on demand so events can still fire after deserialization. Listener exceptions
		// are logged, not propagated, so the run() loop is not interrupted.
		if (eventDispatcher == null)
			eventDispatcher = new EventDispatcher();

		try
		{
			eventDispatcher.fireExtEvent(e);
		}
		catch (Exception ex)
		{
		    debug.println("agent, fire event exception "+ex.toString());
		    ex.printStackTrace();
		}
	}






	////////////////////////////////////////////
	// 	mobility stuff



	/**
	 * The run method for the agent thread. We have to catch all exceptions and proceed with
	 * the event loop to make sure that the agent keeps running.
	 * It should not be overridden in subclasses.
	*/

    public final void run()
    {
		try
		{
			// attach agent to thread

			synchronized(this)
			{
				// Only the first thread to enter binds itself to this agent. A later call to run()
				// while one is bound returns at once, so runAgent() never runs on two threads.
				if (myThread == null)
				{
					myThread = Thread.currentThread();
					// agentID must be set by now. If it is not, the NullPointerException reaches
					// the outer catch, which fires the same event code as a normal death.
					myThread.setName(agentID.getName());
				}
				else
					{ return; } // OK, thread already running
			}

			while (true)
			{
				try
				{
					// A StopAgentThreadException only leaves runAgent() so the action checks below
					// run. It is not counted as a failure.
					runAgent();
				}
				catch(StopAgentThreadException e)
				{
				}
				catch(Throwable e)
				{
				    debug.println("Caught "+e.toString()+", fire AgentEvent");
				    e.printStackTrace();
				    fireAgentEvent(new AgentEvent(this, AgentEvent.EXCEPTION, e));

					// Failures within exceptionTimeout of the previous one are counted, and a
					// longer gap resets the count to zero. The first failure always resets,
					// because lastExceptionTime starts at 0. So the seventh failure in a row, each
					// under 5000 ms after the one before, is the one that sets DIE.
					long timeNow = System.currentTimeMillis();

					// too many exceptions in quick succession kill the agent
					if (timeNow - lastExceptionTime < exceptionTimeout)
						{
						numExceptions++;
						if (numExceptions > maxExceptions)
							actionType = DIE;
						}
					else
						numExceptions = 0;

					// The timestamp is taken on every failure, so the window slides. Failures
					// spaced just under 5000 ms apart keep counting however long the run lasts.
					lastExceptionTime = timeNow;
				}

				if (actionType == DIE)
				{
					doBeforeDying();

					// Clearing the binding lets a later run() call attach a new thread.
					myThread = null;

					fireAgentEvent(new AgentEvent(this, AgentEvent.KILLED));

					return;
				}
				else if (actionType == MOVE)
				{
					fireAgentEvent(new AgentEvent(this, AgentEvent.IS_TRYING_TO_LEAVE));
					doBeforeMove();

					// myThread is cleared before sending so that a later run() on this object can
					// bind a new thread.
					myThread = null;

					try
					{
					    // actionParameter is the Location given to moveTo. The transporter comes
					    // from currentRoom, so a room must be set.
					    getTransporter().send(this, (Location)actionParameter);
					    fireAgentEvent(new AgentEvent(this, AgentEvent.DEPARTURE_SUCCESFUL));
						return;
					}
					catch(IOException e)
					{
						// failed for some reason, re-instate thread and carry on
						fireAgentEvent(new AgentEvent(this, AgentEvent.DEPARTURE_FAILED));
						// On an IOException the current thread takes the agent back.
						// handleFailedMove resets it to LIVE with a new proxy and an empty inbox,
						// so the loop carries on.
						myThread = Thread.currentThread();
						handleFailedMove(currentRoom);
					}
				} // end check move
				else if (actionType == LIVE)
				{
				}
			}  // end infinite thread loop
		} // end try
		catch(Exception withinRunException)
		{
		    // catch any odd exceptions or it will run for ever
		    debug.println("Spurious exception "+withinRunException);
		    withinRunException.printStackTrace();
			// This path does not call doBeforeDying and leaves myThread set, so a later run() on
			// this object returns at once.
			fireAgentEvent(new AgentEvent(this, AgentEvent.KILLED));
		}
	} // end of event loop


	/**

	This method is the entry point for custom agent behaviour. It is called
	repeatedly by run() until the agent is asked to die or to move.

	An implementation may throw a StopAgentThreadException to leave runAgent();
	the exception is caught by VisitingAgent's run().

	*/

	protected abstract void runAgent() throws StopAgentThreadException;



	/**
	* get age of agent in ms
	*/

    public final long getAge()
	{
		// Example: with age 2000 ms from earlier hosts and 500 ms running here, this returns 2500.
		// The age field itself is not changed.
		return age + System.currentTimeMillis() - startTime;
	}



	/**
	 * Get the current room.
	 * @return The current room.
	 */

	public RoomView getRoom()
	{
		return currentRoom;
	}

	/**
	 * Get the current room.
	 * @return	The current room
	 *
	 */

	public RoomView getCurrentRoom()
	{
		return currentRoom;
	}






	/**
	 * Get the agent's current {@link Location}.
	 *
	 * @return The current Location.
	 *
	 */

	public final Location getCurrentLocation()
	{
		// Throws if no room has been set yet.
		return currentRoom.getLocation();
	}






	/**
	 * Get the <code>MessageReceiver</code> tu push messages to. This is a reference to this
	 * VisitingAgent's local butler.
	 *
	 */

	public final MessageReceiver getDefaultFacent()
	{
		return butler;
	}







	/**
	 * Get the {@link TransporterView} to use for migrating.
	 *
	 * @return The {@link TransporterView} to use for migrating.
	 *
	 */

	public TransporterView getTransporter()
	{
		return currentRoom.getTransporter();
	}






	/**
	 * Get the identifier for the agent.
	 *
	 * @return The {@link Identity} of the agent.
	 *
	 */

	public Identity getID()
	{
		return getAgentID();
	}






	/**
	 * Get the identifier for the agent.
	 *
	 * @return The {@link AgentID} of the agent.
	 *
	 *
	 */

	public final AgentID getAgentID()
	{
		return agentID;
	}






	/**
	 * Get the ownerID for the agent.
	 *
	 * @return The {@link OwnerID} of the agent's owner.
	 *
	 */

	public final OwnerID getOwnerID()
	{
		return getAgentID().getOwnerID();
	}






	/**
	 * Get the agent's lifespan.
	 *
	 * @return The lifespan given to this VisitingAgent at construction.
	 *
	 */

	final protected long getLifeSpan()
	{
		return lifeSpan;
	}






	/**
	 * Get the string representing the human readable name of the agent. There is no requirement
	 * that this be unique.
	 *
	 * @return The human readable name of the agent.
	 *
	 */

	final protected String getName()
	{
		return agentID.getName();
	}






	/**
	 * Get the object's MessageProxy.
	 *
	 * @return <code>MessageProxy</code> object pushing messages into VisitingAgent methods.
	 *
	 */

	public final MessageReceiver getProxy()
	{
		return proxy;
	}






	/**
	 * Move the VisitingAgent to its home location, if it has one.
	 *
	 */

	public void goHome()
	{
		if (homeLocation != null)
			moveTo(homeLocation);
	}






	/**
	 * An agent just created on a particular server thread calls this method to
	 * initialize its state appropriately. The agent should provide
	 * code that doesn't need anything from the migration framework.
	 *
	 *
	 */

	public void initializeAfterCreation(RoomView r)
	{
		currentRoom = r;
		startTime = System.currentTimeMillis();
		messageBox = new Inbox();
		// Clears any pending die or move request.
		actionType = LIVE;
	}






	/**
	 * An agent just arrived on a particular server thread calls this method to
	 * initialize its state appropriately.
	 * This method should reinitialize all the transient fields. The superclass implements
	 * the standard code; subclasses can add own initialisation.
	 *
	 */

	public void initializeAfterSerialization(RoomView r)
	{
		currentRoom = r;
		startTime = System.currentTimeMillis();
		// proxy is transient and was invalidated before leaving, so a new one is built on arrival.
		proxy = new MessageProxy(this);
		messageBox = new Inbox();
		actionType = LIVE;
	}






	/**
	 * Code called if move fails
	 *
	 */

	public void handleFailedMove(RoomView r)
	{
		currentRoom = r;
		startTime = System.currentTimeMillis();

		proxy = new MessageProxy(this);
		messageBox = new Inbox();
		actionType = LIVE;

		if (proxy == null)
			proxy = new MessageProxy(this);
	}






	/** Checks whether the agent in currently in its Home Location.
	 *
	 * @return true if the agent's current room is its home.
	 *
	 */

	protected boolean isAtHome()
	{
		return getRoom().isHome();
	}






	/**
	* Request agent to move.
	*
	* @throws Refusal
	*      If the agent cannot move.
	*
	*/

    public abstract void requestMove() throws Refusal;






	/**
	 * Ask the agent to move to the given location; the move is done by run().
	 *
	 */

	public final void moveTo(Location nl)
	{
		// Only records the request. run() performs the move after runAgent() returns.
		actionParameter = nl;
		actionType = MOVE;
	}






	/**
	 * Processes a name-change request.
	 * Inherited from the PropertyChangeListener interface.
	 *
	 * @param  evt  The name-change request
	 *
	 */

	public void propertyChange(PropertyChangeEvent evt)
	{
		// Only the "name" property is handled. The new value must be a String or the cast throws.
		if (evt.getPropertyName().equals("name"))
			agentID.setName((String) evt.getNewValue());
	}

 






	/**
	 * Remove a listener.
	 *
     *	@param	client		The listener to remove.
	 *
	 */

	public final void removeAgentListener(AgentListener client)
	{
		if (eventDispatcher != null)
			eventDispatcher.removeListener(client);
	}






	/**
	 * Add a butler to the agent. This is used when the Agent is created.
	 *
	 * @param newButler The MessageReceiver that the butler uses to animate the agent.
	 *
	 */

	protected void setButler(MessageReceiver newButler)
	{
		butler = newButler;
	}






	/**
	 * Set the ID for the agent.
	 * A {@link java.lang.NullPointerException} is thrown if the
	 * parameter is <code>null</code>.
	 *
	 * @param newID The identifier for this agent.
	 *
	 *
	 */

	public void setAgentID(AgentID newID)
	{
		if (newID == null)
			throw new NullPointerException("AgentID null in VisitingAgent setID");

		agentID = newID;
	}






	/**
	 * Get a string representation for use by humans.
	 *
	 * @return A String representation of the object for use by humans.
	 *
	 */

	public String toString()
	{
		return getName();
	}






	////////////////////////////////////////////
	// 	message stuff






    /**
     * Receive a message.
     *
     *	@param	msg		The message to queue.
	 *
	 */

	public void receive(Message msg)
	{
		try
		{
			// If the enqueue is interrupted, the message is logged and dropped.
			messageBox.receive(msg);
		}
		catch ( InterruptedException e)
		{
			debug.println("Queueing incoming message has been interrupted in VisitingAgent.receive().");
		}
	}







	/**
	 * Get the agent's inbox.
     *
	 */

	protected Inbox getMessageBox()
	{
		return messageBox;
	}






	/**
	 * Check whether the agent is valid.
	 *
	 *	@return	always true.
	 *
	 */

	public final boolean isValid()
	{
		return true;
	}







	////////////////////////////////////////////
	// 	extendObject and its support

    public int hashCode()
    {
		return getID().hashCode();
	}






    public boolean equals( Object obj )
    {
		if (obj == null)
			return false;
		if (! (obj instanceof VisitingAgent))
			return false;

		VisitingAgent vo = (VisitingAgent) obj;

		// Equality and hashCode depend only on the ID. Any two VisitingAgent subclasses with equal
		// IDs are equal.
		return getID().equals( vo.getID() );
	}





	////////////////////////////////////////////
	// 	immutable fields




	public VisitingAgent(AgentID i, long span)
	{
		if (i == null)
			throw new NullPointerException("AgentID null in VisitingAgent contructor");

		agentID = i;

		lifeSpan = span;

		proxy = new MessageProxy( this );

		eventDispatcher = new EventDispatcher();
	}





	/**
	 * This constructor leaves agentID null. setAgentID must be called before run(), getName(),
	 * toString() or hashCode().
	 */
	protected VisitingAgent(long span)
	{
		lifeSpan = span;

		proxy = new MessageProxy( this );

		eventDispatcher = new EventDispatcher();
	}

}// end VisitingAgent
