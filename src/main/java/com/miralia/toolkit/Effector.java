package com.miralia.toolkit;

import com.miralia.agent.Room;
import com.miralia.agent.resource.Resource;
import com.miralia.agent.resource.ResourceView;

import java.io.Serializable;

/**
 * The <code>Effector</code> class is the abstract Thing used to 
 * provide Capabilities to the Agents.For example, to effect the 
 * temperature of the room one can create a class 
 * <code>TemperatureEffector</code> that extends <code>Effector</code> 
 * and implement a method <code>setTemperature</code> so that an 
 * Agent wanting to set the temperature of the room can provide the 
 * temperature as a parameter to the effector's execute method. 
 */
public abstract class Effector extends Resource implements Serializable
{
	/**
	 * Set in the constructor, so getView normally returns the proxy made there.
	 */
	protected EffectorView myView = null;

	/**
	 * The Room this effector belongs to.
	 */
    protected transient Room room;

	/**
	 * Each Effector has to implement this method, since
	 * it effectively implements the action. An Effector
	 * can return an Object as a result of its operation.
	 * @param args Optional arguments for the execute call.
	 * @return The result of the effect, wrapped in an object.
	 */
	public abstract Object execute(Object[] args);

	/**
	 * Returns the view on this Effector.
	 * @return the view
	 */
	public ResourceView getView()
	{
		if (myView == null)
			myView = createProxy();
		return myView;
	}
	
	/**
	 * @return Resource's name
	 */
	public java.lang.String getName()
	{
		return super.getName();
	}

	protected EffectorView createProxy()
	{
	    return new EffectorProxy(this);
	}

	/**
	 * Sets the Room this Effector belongs to.
	 * @param r the room
	 */
	void setRoom(Room r)
	{
		// Called by EnvironmentFactory.addResource. room is transient, so after deserialization it
		// stays null until this is called again.
		room = r;
	}
	
	/**
	 * Returns the Room this Effector belongs to.
	 * @return The room
	 */
	public Room getRoom()
	{
		return room;
	}
	
	
    /**
     * createProxy runs inside this constructor, so a subclass override runs before the subclass's
     * own fields are initialized.
     */
    public Effector(String name)
    {
        super(name, null);
		myView = createProxy();
    }
}
