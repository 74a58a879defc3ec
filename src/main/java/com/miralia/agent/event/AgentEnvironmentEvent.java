package com.miralia.agent.event;

import com.miralia.util.ExtEventObject;

/** Superclass for all agent-specific event. */
public abstract class AgentEnvironmentEvent extends ExtEventObject
{
	//////////////////////////////////////////////////
	// Constants
	//////////////////////////////////////////////////

	/** Event IDs for the SERVER event-class. */
	public static final int PLATFORMCREATED = 100;
	/**
	 * Each event class owns a block of 100 ids. The values here must equal the constants
	 * redeclared in the matching subclass; for example, PLATFORMCREATED 100 equals
	 * ServerEvent.PLATFORMCREATED.
	 */
	public static final int PLATFORMREMOVED = 101;
	public static final int PLATFORMNOTIFICATION = 102;
	public static final int SERVERSHUTDOWN = 103;

	/** Event IDs for the PLATFORM event-class. */
	public static final int ROOMCREATED = 200;
	public static final int ROOMREMOVED = 201;
	public static final int ROOMNOTIFICATION = 202;

	/** Event IDs for the ROOM event-class. */
	public static final int AGENTARRIVED = 300;
	public static final int AGENTDEPARTED = 301;
	public static final int AGENTNOTIFICATION = 302;

	/** Event IDs for the AGENT event-class. */
	public static final int SUSPENDED = 400;
	public static final int RESUMED = 401;
	public static final int KILLED = 402;
	public static final int MESSAGE = 403;
	public static final int EXCEPTION = 404;

	/** Event ID for the SPEECH event-class. */
	public static final int SPEECH_MESSAGE = 500;
	
	/** Event IDs for the RESOURCE event-class. */
	public static final int RESOURCE_CREATED = 600;
	public static final int RESOURCE_REMOVED = 601;
	public static final int NOTIFICATION = 602;
	
	/** Event IDs for the vector-change event-class. */
	public static final int CHANGED = 1000;
	/**
	 * VectorChangeEvent does not extend this class, but these values must stay equal to its
	 * CHANGED, ADDED and REMOVED (1000 to 1002).
	 */
	public static final int ELEMENT_ADDED = 1001;
	public static final int ELEMENT_REMOVED = 1002;
	
	//////////////////////////////////////////////////
	// Instance variables
	//////////////////////////////////////////////////

	/** Flag for the event-type. */
	protected int id;

	//////////////////////////////////////////////////
	// Retrieval methods
	//////////////////////////////////////////////////

	/** Return the event-type. */
    public int getID()
    {
    	return id;
    }
    
	//////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////

	/** Constructor. */
	protected AgentEnvironmentEvent(Object theSource, int eventType)
	{
		// The id is stored here without a check. Each subclass checks it against its own
		// FIRST..LAST range after this call returns.
		super(theSource);
		id = eventType;
	}
}
