package com.miralia.agent.event;

/**
 The asynchronous agent-environment event.
  This events are used to notify about changes to a room: agents arrive,
 or depart from rooms, or an agent sends a notification.
*/
public class RoomEvent extends AgentEnvironmentEvent
{
	//////////////////////////////////////////////////
	// Constants
	//////////////////////////////////////////////////

	/** Lowest ID used to indicate a valid id for this event class. */
	public static final int FIRST = 300;
	/**
	 * These must stay equal to the ROOM block in AgentEnvironmentEvent (300 to 302).
	 */
	public static final int AGENTARRIVED = 300;
	public static final int AGENTDEPARTED = 301;
	public static final int AGENTNOTIFICATION = 302;

	/** Highest ID used to indicate a valid id for this event class. */
	public static final int LAST = 302;


	//////////////////////////////////////////////////
	// Instance variables
	//////////////////////////////////////////////////

	/** The agent */
	private Object theAgent;

	/**
	 * Lets a listener attach to the agent's own events. It is stored as given and may be null.
	 */
	private AgentEventSource theAgentEventSource;


	//////////////////////////////////////////////////
	// API to the delegation framework
	//////////////////////////////////////////////////

	public Class getListenerInterface() {
		return RoomListener.class;
	}

	/**
		Map: eventId -> method name
	*/
	public String getMethodName() {
		switch(id) {
			// The names must match the methods declared in RoomListener exactly.
			case AGENTARRIVED : return "agentArrived";
			case AGENTDEPARTED  : return "agentDeparted";
			case AGENTNOTIFICATION  : return "agentNotification";
			default:throw new IllegalStateException();
		}
	}

	//////////////////////////////////////////////////
	// Retrieval methods
	//////////////////////////////////////////////////

	/** Reference to the agent affected by this event. */
	public Object getAgent()
	{
		return theAgent;
	}

	public AgentEventSource getAgentEventSource()
	{
		return theAgentEventSource;
	}

	//////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////

	/** Constructor. */
	public RoomEvent(Object theSource, int id,Object theAgent,AgentEventSource theAgentEventSource)
	{
		super(theSource, id);
		// Only 300 to 302 are accepted, so 303 throws. The agent and its event source are not
		// checked.
		if (!((id >= FIRST) && (id <= LAST)))
			throw new IllegalArgumentException("id");
		this.theAgent=theAgent;
		this.theAgentEventSource=theAgentEventSource;
	}
}
