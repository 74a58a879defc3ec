package com.miralia.agent.resource;

import com.miralia.agent.Room;
import com.miralia.agent.event.RoomEvent;
import com.miralia.agent.event.RoomListener;
import com.miralia.util.EventDispatcher;

import java.io.Serializable;

/**
 * The Resource class is the base class for capabilities in a room
 * which cannot move. Resources can, like Agents, implement RoomListener and receive events
 * from the room. Any Resources that wants to send events to Agents must
 * implement this interface.
 */

public class Resource implements RoomListener, Cloneable, Serializable {
	private String name;
	/**
	 * Transient, so a deserialized Resource has a null room.
	 */
	transient Room room;
	EventDispatcher eventDispatcher;
	private ResourceView myView;

	/**
	 * Shallow copy: the room and eventDispatcher are shared with the original. The view is rebuilt
	 * so it points at the clone, not the source.
	 */
	public Object clone() throws CloneNotSupportedException {
		// The clone gets its own name copy and its own view.
		Resource cloned = (Resource)super.clone();
		cloned.name = new String(this.name);
		cloned.myView = new ResourceProxy(cloned);
		return cloned;
	}
	
	/**
	 * Returns a view, which exposes the Resource's public features
	 */
	public ResourceView getView() {
		return this.myView;
	}
	
	/**
	 * Returns a string representation of this Resource
	 *@return	The name of this Resource
	 */
	public String toString() {
		return (name);
	}

	/**
	 * Returns the name of this Resource
	 *@return	The name of this Resource
	 */
	public String getName() {
		return name;
	}
	/**
	 * Returns the Room this Resource belongs to
	 *@return    The Room this resource belongs to
	 */
	public Room getRoom() {
		return room;
	}

	public void agentArrived(RoomEvent re) {
	}

	public void agentDeparted(RoomEvent re) {
	}

	public void agentNotification(RoomEvent re) {
	}


	public Resource(String name, Room room) {
		this.name = name;
		this.room = room;
		this.eventDispatcher = new EventDispatcher();
		// Subclasses that override getView return their own proxy instead of this one.
		this.myView = new ResourceProxy(this);
	}
}
