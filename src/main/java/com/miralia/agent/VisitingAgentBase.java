package com.miralia.agent;

import com.miralia.agent.event.AgentEvent;
import com.miralia.agent.event.AgentEventSource;
import com.miralia.agent.event.AgentListener;
import com.miralia.agent.resource.TransporterView;
import com.miralia.util.EventDispatcher;
import com.miralia.util.LogTopic;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**

An active, mobile agent that travels to other places, hosts, to perform
tasks for its owner and return.

<p>Applications that want to create VisitingAgent's
have to extend this class. Subclasses should implement default contructor;
the no-arg contructor should call super().

<p>This class can be subclassed to create an agent, or {@link com.miralia.agent.VisitingAgent}
can be used to make a migrating agent based on the traditional <code>runnable</code> pattern.

*/

public abstract class VisitingAgentBase implements Cloneable, SocialAgent, MobileAgent, AgentEventSource, PropertyChangeListener
{
	private static LogTopic debug = new LogTopic("VisitingAgentBase");

	private transient Location currentLocation;
	private Location formerLocation;

	protected long lifeSpan = 0;
	protected long startTime = 0;
	protected long age = 0;

	private AgentID agentID;
	protected Location homeLocation = null;

	private transient MessageProxy proxy;
	private transient RoomView currentRoom;
	private transient MessageReceiver butler;

	private transient EventDispatcher agentEventDispatcher;







	/**
	 * Utility for constructor
	 * 
	 * @param span Lifespan of the agent.
	 *
	 */

	private void init(long span)
	{
		// Shared by both constructors, so every agent starts with a proxy and a dispatcher.
		lifeSpan = span;

		proxy = new MessageProxy( this );

		agentEventDispatcher = new EventDispatcher();
	}






	////////////////////////////////////////////
	// 	behavior stuff

    /**
     * Register an event listener requesting events.
     * An arbitrary number of listeners can be registered.
	 *
	 *	@param	client The listener requesting events.
	 *
	 */

	public final void addAgentListener(AgentListener client)
	{
		// agentEventDispatcher is transient, so it is null after deserialization and is created
		// when a listener is added.
		if (agentEventDispatcher == null)
			agentEventDispatcher = new EventDispatcher();

		agentEventDispatcher.addListener(client);
	}






	public final void removeAgentListener(AgentListener client)
	{
		if (agentEventDispatcher != null)
			agentEventDispatcher.removeListener(client);
	}






	public Object clone() throws CloneNotSupportedException
	{
		VisitingAgentBase that = (VisitingAgentBase) super.clone();

		// The locations are copied, the clone gets its own proxy, and it starts without listeners,
		// so that the rooms of the two agents follow each agent apart. currentRoom and butler still
		// refer to the same objects as the original.
		that.currentLocation = (this.currentLocation == null) ? null : (Location) this.currentLocation.clone();
		that.formerLocation = (this.formerLocation == null) ? null : (Location) this.formerLocation.clone();
		that.agentEventDispatcher = null;
		that.proxy = new MessageProxy(that);

		return that;
	}








	/**
	 * Invalidate the proxy and update the age before the agent dies.
	 *
	 */

	public void doBeforeDying()
	{
		age += System.currentTimeMillis() - startTime;
		// proxy must be non-null here. Both constructors create one.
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
		// Adds the time since the last start to age. startTime is reset on creation, on arrival
		// and after a failed move, so age sums the time across hosts.
		age += System.currentTimeMillis() - startTime;
		proxy.invalidate(this);

		// formerLocation is not transient, so it travels with the agent. currentLocation is
		// transient and does not.
		formerLocation = getCurrentLocation();

	}






	/**
	 * Fire an event to all listeners

	 *	@param	e	The event to fire.
	 *
	 */

	public final void fireAgentEvent(AgentEvent e)
	{
		// Unlike addAgentListener, this does not create the dispatcher. After deserialization,
		// events are dropped without notice until a listener is added.
		if (agentEventDispatcher == null)
			return;

		try
		{
			agentEventDispatcher.fireExtEvent(e);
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
	* get age of agent in ms
	*
	*/

    public final long getAge()
	{
		// Example: with age 2000 ms from earlier hosts and 500 ms here, this returns 2500. The age
		// field itself is not changed.
		return age + System.currentTimeMillis() - startTime;
	}






	/**
	 * Get the current room.
	 * @return The current room.
	 *
	 */

	public RoomView getRoom()
	{
		return currentRoom;
	}






	/**
	 * Get the agent's current {@link com.miralia.agent.Location}.
	 * @return The current Location.
	 */

	public final Location getCurrentLocation()
	{
		// Throws if no room has been set yet.
		return currentRoom.getLocation();
	}






	/**
	 * Get the current room.
	 *
	 * @return	The current room.
	 *
	 */

	public final RoomView getCurrentRoom()
	{
		return currentRoom;
	}






	/**
	 * Get the MessageReceiver to push messages to. This is a reference to this
	 * VisitingAgent's local butler.
	 *
	 * @return {@link com.miralia.agent.MessageReceiver} tu push messages to.
	 *
	 */

	public final MessageReceiver getDefaultFacent()
	{
		return butler;
	}






	/**
	 * Get the {@link com.miralia.agent.resource.TransporterView} to use for migrating.
	 *
	 * @return The {@link com.miralia.agent.resource.TransporterView} to use for migrating.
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
	 * @return The lifespan given to this agent at construction.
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
	 * Move the VisitingAgent. This implementation does nothing;
	 * subclasses provide the actual move.
	 *
	 * @param nL The new {@link com.miralia.agent.Location} to move the agent
	 *		to.
	 *
	 */

	public void moveTo(Location nL)
	{
	}






	/**
	 * Move the VisitingAgent to its home location, if it has one.
	 *
	 */

	public void goHome()
	{
		// moveTo here does nothing. Whether this moves the agent depends on the subclass.
		if (homeLocation != null)
			moveTo(homeLocation);
	}






	/**
	 * An agent just created on a particular server thread calls this method to initialize
	 * its state appropriately. The agent should provide
	 * code that doesn't need anything from the migration framework.
	 *
	 */

	public void initializeAfterCreation(RoomView r)
	{
		currentRoom = r;
		startTime = System.currentTimeMillis();
	}






	/**
	 * An agent just arrived on a particular server thread calls this method to initialize
	 * its state appropriately.
	 *
	 * This method should reinitialize all the transient fields. The superclass implements
	 * the standard code; subclasses can add own initialization.
	 *
	 */

	public void initializeAfterSerialization(RoomView r)
	{
		currentRoom = r;
		startTime = System.currentTimeMillis();
		// proxy is transient and was invalidated in doBeforeMove, so arrival builds a new one.
		// Creation keeps the one made by the constructor.
		proxy = new MessageProxy(this);
	}






	/**
	 * Code called if move fails
	 *
	 */

	public void handleFailedMove(RoomView r)
	{
		currentRoom = r;
		// startTime is reset so the next age update counts only time spent after the failed move.
		startTime = System.currentTimeMillis();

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

	public void setAgentID(AgentID newID) throws SecurityException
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
		// Throws if agentID has not been set.
		return "[" + this.getClass().getName() + "; name=" + this.getName() + "]";
	}






	////////////////////////////////////////////
	// 	message stuff






    /**
     * Receive a message.
     *
     *	@param	m	The message to receive.
	 *
	 */

	public abstract void receive(Message m);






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
		// Requires the exact same class. Agents of different subclasses are never equal, even with
		// equal IDs.
		if ((obj == null)||(!(obj.getClass() == getClass())))
			return false;

		VisitingAgentBase vo = (VisitingAgentBase) obj;

		return getID().equals( vo.getID() );
	}






    /**
	 * Request a thread stop.
	 *
	 */

	public abstract void die();





	/**
	 * Request that the agent move to a different server.
	 *
	 * @throws Refusal
	 *      If the agent cannot move.
	 *
	 */

    public abstract void requestMove() throws Refusal;






	protected VisitingAgentBase(long span)
	{
		// This constructor leaves agentID null. setAgentID must be called before getName(),
		// toString(), hashCode() or equals().
		init(span);
	}






	/**
	 * Create an agent with the given identifier and lifespan.
	 *
	 */

	public VisitingAgentBase(AgentID i, long span)
	{
		if (i == null)
			throw new NullPointerException("AgentID null in VisitingAgent contructor");

		agentID = i;

		init(span);
	}

}
