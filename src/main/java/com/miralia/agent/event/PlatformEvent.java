package com.miralia.agent.event;

/**
 The asynchronous agent-environment event.
  This events are used to notify about changes to the rooms of a platform:
 rooms are created or removed, or a room sends a notification.
*/
public class PlatformEvent extends AgentEnvironmentEvent
{
	//////////////////////////////////////////////////
	// Constants
	//////////////////////////////////////////////////

	/** Lowest ID used to indicate a valid id for this event class. */
	public static final int FIRST = 200;
	/**
	 * These must stay equal to the PLATFORM block in AgentEnvironmentEvent (200 to 202).
	 */
	public static final int ROOMCREATED = 200;
	public static final int ROOMREMOVED = 201;
	public static final int ROOMNOTIFICATION = 202;


	/** Highest ID used to indicate a valid id for this event class. */
	public static final int LAST = 202;


	//////////////////////////////////////////////////
	// Instance variables
	//////////////////////////////////////////////////


	/**
		 Reference to the room affected by this event.
		If the id==ROOMCREATED or ROOMREMOVED or ROOMNOTIFICATION,
		this is the room.
	*/
	Object theRoom;

	/**
	 * The room's own event source is stored as given and may be null.
	 */
	RoomEventSource theRoomEventSource;


	//////////////////////////////////////////////////
	// API to the delegation framework
	//////////////////////////////////////////////////

	public Class getListenerInterface() {
		return PlatformListener.class;
	}

	/**
		Map: eventId -> method name
	*/
	public String getMethodName() {
		switch(id) {
			// The names must match the methods declared in PlatformListener exactly.
			case ROOMCREATED : return "roomCreated";
			case ROOMREMOVED  : return "roomRemoved";
			case ROOMNOTIFICATION  : return "roomNotification";
			default:throw new IllegalStateException();
		}
	}
		

	//////////////////////////////////////////////////
	// Retrieval methods
	//////////////////////////////////////////////////

	/** Return the room affected. */
	public Object getRoom()
	{
		return theRoom;
	} 

	public RoomEventSource getRoomEventSource()
	{
		return theRoomEventSource;
	} 
	    
	//////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////

	/** Constructor. */
	public PlatformEvent(Object theSource, int id,Object theRoom,RoomEventSource theRoomEventSource)
	{
		super(theSource, id);
		// Only 200 to 202 are accepted, so 203 throws. The room and its event source are not
		// checked.
		if (!((id >= FIRST) && (id <= LAST)))
			throw new IllegalArgumentException("id");
		this.theRoom=theRoom;
		this.theRoomEventSource=theRoomEventSource;
	}
}
