package com.miralia.agent;

import com.miralia.util.Random;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This Class provides the mobile agent with an itinerary.
 * The destinations on an itinerary must be added manually.
 *
 */

public class Itinerary implements Serializable, Enumeration, Cloneable {

	/**
	 * Clones this itinerary
	 */
	public Object clone( ) throws CloneNotSupportedException {
		// The vector is copied, so adding or removing locations on the clone leaves this itinerary
		// alone. The Location objects and the position counter carry over unchanged; the listeners
		// do not.
		Itinerary itin = (Itinerary)super.clone();
		itin.locations = (Vector)locations.clone();
		itin.propertyChangeSupport = null;
		return itin;
	}

	/**
	 * ToHop itinerary Locations
	 */
	private Vector locations;

	/**
	 * counter needed for iteration
	 */
	private int counter = 0;

	/**
	 * Change support.
	 */
	private transient PropertyChangeSupport propertyChangeSupport;

	public void addPropertyChangeListener( PropertyChangeListener listener ){
		getPropertyChangeSupport().addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener( PropertyChangeListener listener ){
		getPropertyChangeSupport().removePropertyChangeListener(listener);
	}

	/**
	 * Created lazily because the field is transient and is null after deserialization.
	 */
	private PropertyChangeSupport getPropertyChangeSupport( ){
		if ( propertyChangeSupport==null )
		propertyChangeSupport = new PropertyChangeSupport(this);
		return propertyChangeSupport;
	}

	/**
	 * Add a location
	 *
	 */
	public void addLocation( Location loc ) {
		locations.addElement(loc);
		getPropertyChangeSupport().firePropertyChange("addLocation", null, loc);
	}

	/**
	 * Add an itinerary.
	 *
	 */
	public void addItinerary( Itinerary itin ){
		// Uses elements(), so the other itinerary's position is not moved. Each location fires its
		// own addLocation event.
		for (Enumeration e = itin.elements(); e.hasMoreElements();){
			addLocation((Location)e.nextElement());
		}
	}


	/**
	 * Get an itinerary Location to continue
	 */
	public Location nextLocation() {
		int size = locations.size();
		if ( size==0 ){
			throw new IllegalStateException("No more elements: the itinerary has no elements at all");
		}
		if (counter>=size){
			throw new IllegalStateException("No more elements in the itinerary");
		}
		return (Location)locations.elementAt(counter++);
	}

	/**
	 *  Implementation of Enumeration Interface
	 */
	public Object nextElement() {
		return nextLocation();
	}

	/**
   * Used to reset the counter
   */
	public void reset( ){
		counter=0;
	}


	/**
	 *  Gets a random Location
	 */
	 public Location getRandomLocation(){
		// Picks from all locations, ignoring and not moving the position counter.
		return (Location)locations.elementAt(Random.Integer(locations.size()));
	 }


	/**
	 *  Determines if a given location is in this itinerary.
	 */
	 public boolean contains(Location loc){
		return locations.contains(loc);
	 }

	/**
	 * Allows you to determine the size of the itinerary.
	 */
	public int getSize() {
		return locations.size();
	}

	/**
	 * Get the position of the next element to be iterated.
	 */
	public int getPosition( ) {
		return counter;
	}

	/**
	 * Set the position of the next element to be iterated.
	 * The position is auto-corrected if it's greater than
	 * the number of elements, or less than 0.
	 * It's recommended to use <code>getPosition()</code> first.
	 */
	public void setPosition( int position ){
		// Example with three locations: setPosition(5) gives 3, so hasMoreElements is false, and
		// setPosition(-2) gives 0.
		counter = position;
		if ( counter>getSize() )
			counter=getSize();
		if ( counter<0 )
			counter=0;
	}

	/**
	 * Remove a location
	 */
	public boolean removeLocation(Location loc){
		// The event fires before the removal, and fires even when the location is not in the
		// itinerary.
		getPropertyChangeSupport().firePropertyChange("removeLocation",loc,null);
		return locations.removeElement(loc);
	}

	/**
	 * Clear the itinerary
	 */
	public void clearItinerary(){
		// Unlike add and remove, clearing fires no property change event.
		locations.removeAllElements();
		counter = 0;
	}




	/**
	 *  Implementation of Enumeration Interface
	 *  (see: java.util.Enumeration)
	 */
	public boolean hasMoreElements() {
		return counter < locations.size();
	}

	/**
	 * Returns the enumeration for itineraries.
	 */
	public Enumeration elements(){
		return locations.elements();
	}

	/**
	 * Representation of an itinerary.
	 */
	public String toString(){
		String ret = "Itinerary:\n";
		for (Enumeration e = locations.elements() ; e.hasMoreElements() ;) {
			ret +="\t" + e.nextElement() + "\n";
		}

		return ret;
	}

	/**
	 * Makes an empty itinerary
	 */
	public Itinerary() {
		locations = new Vector();
	}



	/**
	 * Uses the first Location as an itinerary.
	 */
	public Itinerary( Location start ){
		this();
		addLocation(start);
	}
} // End of: public class Itinerary
