package com.miralia.agent.resource;

import com.miralia.agent.RoomView;

import java.io.Serializable;

/**
 * A basic view of what a Resource may do
 */

public class ResourceProxy implements ResourceView, Serializable {
	
	/**
	 * Protected so subclass proxies can cast it to their own Resource type.
	 */
	protected Resource myResource;
	
	public String getName() {
		return myResource.getName();
	}
	
	/**
	 * Throws NullPointerException if the resource has no room.
	 */
	public RoomView getRoom() {
		return myResource.getRoom().getView();
	}
	
	public ResourceProxy(Resource res) {
		myResource = res;
	}
}
