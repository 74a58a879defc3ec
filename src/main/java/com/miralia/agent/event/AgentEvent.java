package com.miralia.agent.event;

/**
	Agent specific event used to construct specific Agent events.
	Agent-events are used to propagate agent specific events to
	interested parties.
*/
public class AgentEvent extends AgentEnvironmentEvent
{
	//////////////////////////////////////////////////
	// Constants
	//////////////////////////////////////////////////

	/** Lowest ID used to indicate a valid id for this event class. */
	public static final int FIRST = 400;
	/**
	 * FIRST and LAST bound the constructor check. A new id past 407 needs LAST raised, a case in
	 * getMethodName and a method in AgentListener.
	 */
	public static final int SUSPENDED = 400;
	public static final int RESUMED = 401;
	public static final int KILLED = 402;
	public static final int MESSAGE = 403;
	public static final int EXCEPTION = 404;
	public static final int IS_TRYING_TO_LEAVE = 405;
	public static final int DEPARTURE_SUCCESFUL = 406;
	public static final int DEPARTURE_FAILED = 407;

	/** Highest ID used to indicate a valid id for this event class. */
	public static final int LAST = 407;


	//////////////////////////////////////////////////
	// Instance variables
	//////////////////////////////////////////////////

	/** The agent */
	private Object theAgent;

	/** Extension parameter of all the events */
	private Object theParameter;

	//////////////////////////////////////////////////
	// Retrieval methods
	//////////////////////////////////////////////////
	/** Reference to the agent this event is about. */
	public Object getAgent()
	{
		return theAgent;
	}

	/** Returns the Object parameter which came with the event */
	public Object getParameter()
	{
		return theParameter;
	}


	//////////////////////////////////////////////////
	// API to the delegation framework
	//////////////////////////////////////////////////

	public Class getListenerInterface() {
		return AgentListener.class;
	}

	/** Map: eventId -> method name */
	public String getMethodName() {
		switch(id) {
			// Each returned name must match the method declared in AgentListener exactly, spelling
			// included, because it is passed on as a plain string.
			case SUSPENDED              : return "agentSuspended";
			case RESUMED                : return "agentResumed";
			case KILLED                 : return "agentKilled";
			case MESSAGE                : return "agentMessage";
			case EXCEPTION              : return "agentException";
			case IS_TRYING_TO_LEAVE     : return "agentIsTryingToLeave";
			case DEPARTURE_SUCCESFUL    : return "agentDepartureSuccesful";
			case DEPARTURE_FAILED       : return "agentDepartureFailed";
			default : throw new IllegalStateException("Illegal subtype in event");
		}
	}


	//////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////

	/** Constructor #1. */
	public AgentEvent(Object theAgent, int eventId)
	{
		super(theAgent, eventId);

		// The superclass has already stored the id, but an out-of-range id such as 408 still makes
		// the constructor throw, so no instance is created.
		if (!((eventId >= FIRST) && (eventId <= LAST)))
			throw new IllegalArgumentException("id");

		this.theAgent = theAgent;
	}

	/** Constructor #2.  with theParameter */
	public AgentEvent(Object theAgent, int eventId, Object theParameter)
	{
		super(theAgent, eventId);
		this.theAgent = theAgent;

		if (!((eventId >= FIRST) && (eventId <= LAST)))
			throw new IllegalArgumentException("id");

		// Constructor #1 leaves the parameter null.
		this.theParameter = theParameter;
	}
}
