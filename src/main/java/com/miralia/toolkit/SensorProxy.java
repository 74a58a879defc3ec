package com.miralia.toolkit;

import com.miralia.agent.RoomView;

/**
 * The Sensor proxy.
 */
public class SensorProxy implements SensorView
{
	/**
	 * Internal representation to maintain the parent.
	 *
	 */
    protected Sensor parent = null;
	
	/**
	 * Retrieve the perception.
	 * @return Perception of the Sensor
	 */
    public Object sense(Object[] args)
    {
        // Every call goes straight to the wrapped Sensor; the proxy itself does nothing else.
        return parent.sense(args);
    }

	/**
	 * Returns the name of the Sensor. This is part of the ResourceView interface.
	 * @return Name.
	 * @see com.miralia.agent.resource.ResourceView#getName()
	 */
	public String getName()
	{
		return parent.getName();
	}

	/**
	 * The room the Sensor belongs to.
	 * @return The room view
	 */
	public RoomView getRoom()
	{
		// Works only after the sensor has been added to a room; until then parent.getRoom() is
		// null.
		return parent.getRoom().getView();
	}

	/**
	 * Construct the proxy.
	 * @param parentSensor
	 */
	public SensorProxy(Sensor parentSensor)
	{
		parent = parentSensor;
	}
}
