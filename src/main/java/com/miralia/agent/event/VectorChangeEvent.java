package com.miralia.agent.event;

import com.miralia.util.ExtEventObject;

/** Used to indicate changes in the vector's status. */
public class VectorChangeEvent extends ExtEventObject {

	//////////////////////////////////////////////////
	// Constants
	//////////////////////////////////////////////////

	/** Event IDs for the vector-change event-class. */
	public static final int FIRST = 1000;
	/**
	 * Same values as CHANGED, ELEMENT_ADDED and ELEMENT_REMOVED in AgentEnvironmentEvent, although
	 * this class extends ExtEventObject directly.
	 */
	public static final int CHANGED	  = 1000;
	public static final int ADDED	  = 1001;
	public static final int REMOVED		  = 1002;
	public static final int LAST  = 1002;

	//////////////////////////////////////////////////
	// Instance variables
	//////////////////////////////////////////////////

	/** Flag for the event-type. */
	private int id;
	/**
	 * Set only by the 4-argument constructor. For CHANGED events it stays 0 and the element stays
	 * null.
	 */
	private int index;

	/** The element that was added or removed. */
	private Object element;



	//////////////////////////////////////////////////
	// Retrieval methods
	//////////////////////////////////////////////////
	/**
		The element that was added or removed.
	*/
	public Object getElement() {
		return element;
	}

	/**
	 * Returns 0 for CHANGED events, which carry no index, so 0 does not always mean the first
	 * element.
	 */
	public int getIndex() {
		return index;
	}

	//////////////////////////////////////////////////
	// API to the delegation framework
	//////////////////////////////////////////////////

	public Class getListenerInterface() {
		return VectorChangeListener.class;
	}

	/**
		Map: eventId -> method name
	*/
	public String getMethodName() {
		// The constructors admit only these three ids and id is private, so the default branch
		// cannot be reached.
		switch (id) {
			case VectorChangeEvent.CHANGED         : return "vectorChanged";
			case VectorChangeEvent.ADDED          : return "elementAdded";
			case VectorChangeEvent.REMOVED          : return "elementRemoved";
			default: throw new IllegalStateException("Class invariant valid(eventId) is broken; the id in the event is unknown to the event.");
		}
	}

	//////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////

	/**
		Constructor.
		@param theSubject The object that changed.
		@param eventId Only allowed is VectorChangeEvent.CHANGED.
		@see VectorChangeEvent#VectorChangeEvent(Object,int,int,Object) 4-arg.
	*/
	public VectorChangeEvent(Object theSubject, int eventId) {
		super(theSubject);
		// CHANGED carries no index or element, so this constructor accepts only that id.
		if (eventId!=VectorChangeEvent.CHANGED) {
			throw new IllegalArgumentException(
				"VectorChangeEvent: Can only use 2-argument constructor for id=CHANGED");
		}
		id      = eventId;
	}

	/**
		Constructor.
		@param theSubject The object that changed.
		@param eventId Only allowed are VectorChangeEvent.ADDED and VectorChangeEvent.REMOVED.
		@param theIndex The index of the element.
		@param theElement The element that was added or removed.
	*/
	public VectorChangeEvent(Object theSubject, int eventId, int theIndex, Object theElement) {
		super(theSubject);
		// The index and element are stored without bounds or null checks.
		if ((eventId!=VectorChangeEvent.ADDED) &&
			(eventId!=VectorChangeEvent.REMOVED)) {
			throw new IllegalArgumentException(
				"VectorChangeEvent: Can only use 4-argument constructor for ADDED or REMOVED-type events");
		}
		id      = eventId;
		index   = theIndex;
		element = theElement;
	}
}
