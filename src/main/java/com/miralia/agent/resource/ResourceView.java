package com.miralia.agent.resource;

import com.miralia.agent.RoomView;

import java.io.Serializable;

/**
 * A basic view of what a Resource may do
 * To access a Resource view given a Room use the getResource-method in RoomView
 */

public interface ResourceView extends Serializable {
	/**
	 * Because this extends Serializable, every view implementation has to be serializable.
	 */
	public String getName();

	public RoomView getRoom();
}
