/*
 * Read-only view of a sensor resource: its name, its room, and a parameterized sense call.
 */
package com.miralia.toolkit;

import com.miralia.agent.RoomView;
import com.miralia.agent.resource.ResourceView;

public interface SensorView extends ResourceView {

	public String getName();

	public RoomView getRoom();
	
	public Object sense(Object[] parameters);
}
