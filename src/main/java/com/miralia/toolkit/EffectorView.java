package com.miralia.toolkit;

import com.miralia.agent.RoomView;
import com.miralia.agent.resource.ResourceView;

import java.io.Serializable;

/**
 * EffectorView
 * represents an effector to the outside world, only allowing the
 * methods that are exposed.
 */
public interface EffectorView extends ResourceView, Serializable
{
	
	/**
	 * Executes the effector.
	 * @param args Optional arguments
	 * @return The result of the effector
	 */
	public Object execute(Object[] args);

	/**
	 * To what room does this Effector belong?
	 * @return The room view
	 */
	public RoomView getRoom();

	/**
	 * Name of the Effector
	 * @return name
	 */
	public String getName();
}
