package com.miralia.toolkit;

import com.miralia.agent.Room;
import com.miralia.agent.resource.Resource;
import com.miralia.agent.resource.ResourceView;

/**
 * The Sensor allows an Agent to retrieve information from the Environment.
 */
public abstract class Sensor extends Resource
{	
	/**
	 * Set in the constructor, so getView normally returns the proxy made there.
	 */
	protected SensorView myView = null;
	
	protected Room room;


	/**
	 * Our Sensing behavior should be implemented here. We
	 * mark this method abstract such as users will be forced to
	 * implement this method.
	 * @param args
	 * @return Anything the Agent wants to perceive.
	 */
	public abstract Object sense(Object[] args);

	/**
	 * Returns the view on this Sensor.
	 * @return the view
	 */
	public ResourceView getView()
	{
		if (myView == null)
			myView = createProxy();
		return myView;
	}
	
	protected SensorView createProxy()
	{
	    return new SensorProxy(this);
	}

	/**
	 * Sets the Room containing the Sensor.
	 * @param r the room
	 */
	void setRoom(Room r)
	{
		// Called by EnvironmentFactory.addResource. Unlike Effector, this field is not transient.
		room = r;
	}
		
	/**
	 * Provide the Room containing the Sensor
	 * 
	 * @return Room
	 */
	public Room getRoom()
	{
		return room;
	}
		
	
	public  Sensor(String name)
    {
        super(name, null);
		// createProxy runs inside this constructor, so a subclass override runs before the
		// subclass's own fields are initialized.
		myView = createProxy();
    }

}
