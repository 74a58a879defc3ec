package com.miralia.agent.event;

/**
 The asynchronous agent-environment event.
  This events are used to notify about changes to a server: platforms are
 created, or removed, a platform sends a notification, or the server shuts down.
*/
public class ServerEvent extends AgentEnvironmentEvent
{
	//////////////////////////////////////////////////
	// Constants
	//////////////////////////////////////////////////

	/** Lowest ID used to indicate a valid id for this event class. */
	public static final int FIRST = 100;
	/**
	 * These must stay equal to the SERVER block in AgentEnvironmentEvent (100 to 103).
	 */
	public static final int PLATFORMCREATED = 100;
	public static final int PLATFORMREMOVED = 101;
	public static final int PLATFORMNOTIFICATION = 102;
	public static final int SERVERSHUTDOWN = 103;
        


	/** Highest ID used to indicate a valid id for this event class. */
	public static final int LAST = 103;


	//////////////////////////////////////////////////
	// Instance variables
	//////////////////////////////////////////////////

	private Object thePlatform;
	/**
	 * Holds thePlatform itself, cast to PlatformEventSource in the constructor.
	 */
	private PlatformEventSource thePlatformEventSource;


	//////////////////////////////////////////////////
	// API to the delegation framework
	//////////////////////////////////////////////////

	public Class getListenerInterface() {
		return ServerListener.class;
	}

	/**
		Map: eventId -> method name
	*/
	public String getMethodName() {
		switch(id) {
			// The names must match the methods declared in ServerListener exactly. SERVERSHUTDOWN
			// also goes through this map.
			case PLATFORMCREATED : return "platformCreated";
			case PLATFORMREMOVED  : return "platformRemoved";
			case PLATFORMNOTIFICATION  : return "platformNotification";
			case SERVERSHUTDOWN  : return "serverShutdown";
			default:throw new IllegalStateException();
		}
	}
    

	//////////////////////////////////////////////////
	// Retrieval methods
	//////////////////////////////////////////////////

	/**
	  Return the platform affected.
	*/
	public Object getPlatform()
	{
		return thePlatform;
	}

	/**
	 Get the platform event source - to attach/remove listeners.
	 */
	public PlatformEventSource getPlatformEventSource()
	{
		return thePlatformEventSource;
	}

	//////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////

	/** Constructor. The platform itself serves as its event source. */
	public ServerEvent(Object theSource, int id,Object thePlatform, PlatformEventSource platformEventSource)
	{
		super(theSource, id);
		// Only 100 to 103 are accepted, so 104 throws.
		if (!((id >= FIRST) && (id <= LAST)))
			throw new IllegalArgumentException("id");
		this.thePlatform = thePlatform;
		// thePlatform must implement PlatformEventSource, or this throws ClassCastException. A
		// null platform passes the cast and leaves the source null.
		thePlatformEventSource=(PlatformEventSource)thePlatform;
        
	}
}
