package com.miralia.agent;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Mobile networkconnection that can trigger events for the UI.
 * (It can as of now just switch the platform online or offline)
 * Supports the bound PropertyListener mechanism.
 *
 */
public class NetworkConnection{

	/**
	 * Name of the bound online property.
	 */
    public static final String PROP_ONLINE = "online";

	/**
	 * Reference to the platform.
	 */
	private Platform platform;

	/**
	 * Property change listener for this online/not online property.
	 */
	private PropertyChangeSupport pcs = new PropertyChangeSupport( this );

  	/**
	* Bound property PROP_ONLINE
	*/
	private boolean online;

	/**
	 * Sets the value of online
	 */
	public synchronized void setOnline(boolean online){
		// An unchanged value neither touches the platform nor fires an event.
		if ( this.online == online ){
	        	return;
	    	}
	    	// The platform switches first. If switchOnline throws, the flag keeps its old value
	    	// and no event fires.
	    	doChangeOnline( online );
		boolean oldOnline = this.online;
	    	this.online = online;
	    	// Listeners run on the caller's thread while this object's lock is held.
	    	pcs.firePropertyChange(PROP_ONLINE, new Boolean(oldOnline), new Boolean(online));
	}

	/**
	 * Invoke the right methods to switch the platform online (or offline).
	 */
	private void doChangeOnline( boolean newOnline ){
		platform.switchOnline( newOnline );
	}

	/**
	 * Obtain the current value of online
	 */
	public boolean isOnline( ){
		return online;
	}

	/**
	 * Notify listeners when the online settings of this
	 * network connection change.
	 */
	public void addPropertyChangeListener( PropertyChangeListener listener ){
		pcs.addPropertyChangeListener(listener);
	}
	public void removePropertyChangeListener( PropertyChangeListener listener ){
		pcs.removePropertyChangeListener( listener );
	}


    /**
	 * Initializes a new mobile network connection
	 */
    public NetworkConnection( Platform platform ){
	// A new connection reports offline until setOnline(true) succeeds.
	super();
	this.platform = platform;
    }

} // End of: public class NetworkConnection
