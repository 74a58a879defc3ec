package com.miralia.agent.event;

/**
 Resource-specific event used to construct specific Resource incidents.
 */
public class ResourceEvent extends AgentEnvironmentEvent
{
	//////////////////////////////////////////////////
	// Constants
	//////////////////////////////////////////////////

	public static final int FIRST = 600;
	/**
	 * Same values as RESOURCE_CREATED, RESOURCE_REMOVED and NOTIFICATION in AgentEnvironmentEvent
	 * (600 to 602).
	 */
	public static final int CREATED = 600;
	public static final int REMOVED = 601;
	public static final int NOTIFICATION = 602;


	/**
	 * LAST bounds the constructor check. Widen it together with getMethodName and ResourceListener
	 * when adding an id.
	 */
	public static final int LAST = 602;


	//////////////////////////////////////////////////
	// Instance variables
	//////////////////////////////////////////////////


	/**
		 Reference to the resource affected by this event.
		If the id==CREATED or REMOVED or NOTIFICATION,
		this is the resource.
	*/
	Object theResource;


	//////////////////////////////////////////////////
	// API to the delegation framework
	//////////////////////////////////////////////////

	public Class getListenerInterface() {
		return ResourceListener.class;
	}

	/**
		Map: eventId -> method name
	*/
	public String getMethodName() {
		switch(id) {
			// The names must match the methods declared in ResourceListener exactly.
			case CREATED : return "resourceCreated";
			case REMOVED  : return "resourceRemoved";
			case NOTIFICATION  : return "resourceNotification";
			default:throw new IllegalStateException();
		}
	}

	//////////////////////////////////////////////////
	// Retrieval methods
	//////////////////////////////////////////////////

	/**
		 Retrieve the resource object reference available from this event.
		NOTE:
		This method returns the target for all ResourceEvent Ids.
		The Ids help you to find out what the object target means.
	*/
	public Object getResource()
	{
		return theResource;
	}

	//////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////


	/**
		Constructor
	*/
	public ResourceEvent(Object theSource, int id,Object theResource)
	{
		super(theSource, id);
		// Only 600 to 602 are accepted. The resource itself is not checked and may be null.
		if (!((id >= FIRST) && (id <= LAST)))
			throw new IllegalArgumentException("id");
		this.theResource=theResource;
	}


}
