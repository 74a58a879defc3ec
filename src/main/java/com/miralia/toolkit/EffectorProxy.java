package com.miralia.toolkit;

import com.miralia.agent.RoomView;

import java.io.Serializable;

/**
 * The Effector proxy.
 */
public class EffectorProxy implements EffectorView, Serializable
{
	/**
	 * Internal representation to maintain the Effector.
	 *
	 */
    protected Effector parent = null;
	
	/**
	 * Execute the effector
	 * @param args Optional arguments to be passed to the Effector.
	 * @return The result of the Effector.
	 * @see EffectorView#execute(Object[])
	 */
    public Object execute(Object[] args)
    {
        // Every call goes straight to the wrapped Effector. The parent is a non-transient field,
        // so it is serialized along with the proxy.
        return parent.execute(args);
    }

	/**
	 * Returns the name of the Effector. This is part of the ResourceView interface.
	 * @return The name
	 * @see com.miralia.agent.resource.ResourceView#getName()
	 */
	public java.lang.String getName()
	{
		return parent.getName();
	}

	/**
	 * The room the effector belongs to.
	 * @return The room view
	 */
	public RoomView getRoom()
	{
		// Works only after the effector has been added to a room; until then parent.getRoom() is
		// null.
		return parent.getRoom().getView();
	}

	/**
	 * Construct the proxy.
	 * @param parentEffector
	 */
	public EffectorProxy(Effector parentEffector)
	{
		parent = parentEffector;
	}
}
