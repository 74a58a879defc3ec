package com.miralia.agent.resource.locationlookup;

import com.miralia.agent.Itinerary;
import com.miralia.agent.Location;
import com.miralia.agent.RoomView;
import com.miralia.agent.resource.ResourceView;

import java.util.Vector;

/**
 * The public interface of the LookupResource, meaning what you have when
 * running on some foreign room as a visiting Agent.
 */
public interface LookupResourceView extends ResourceView {

	/**
	 * Give the name of the Room this information is valid for.
	 * @return some logical name of the Room.
	 */
	public String getName();

	/**
	 * Give the Room reference this information is valid for.
	 * @return a reference to the Room itself.
	 */
	public RoomView getRoom();   

	/**
	 * Return an Itinerary.
	 * @param toLocation the Location String to take as the destination Location.
	 * @return an Itinerary that will lead the agent to its destination.
	 */
	public Itinerary getItinirary(Vector toLocation);   

	/**
	 * Location counterpart of getSingleLocationAsString, which takes the same String item and
	 * returns text instead.
	 */
	public Location getSingleLocation(String item);

	/**
	 * Itinerary counterpart of getItiniraryForKeyAsVector, which takes the same key and returns a
	 * Vector instead.
	 */
	public Itinerary getItiniraryForKey(String key);
                                            
	/**
	 * Insert a (key, value) pair into an already existing ResourceTable, if not already inserted.
	 * @param destination the value of the tuple, in principle an agent should not set this.
	 */
	public boolean setDestinationForKeys(String key, Vector destination);

	/**
	 * Insert a (key, value) pair into an already existing ResourceTable, if not already inserted 
	 */
	public boolean setDestinationForKey(String key, String destination);

  /**
   * Return an Itinerary.
   * @param toLocation the Location String to take as the destination Location.
   * @return an Itinerary that will lead the agent to its destination.
   */
  public Vector getItiniraryAsVector(Vector toLocation);

	/**
	 * String form of getSingleLocation for the same item.
	 */
	public String getSingleLocationAsString(String item);

  /**
   * Vector form of getItiniraryForKey for the same key.
   */
  public Vector getItiniraryForKeyAsVector(String key);

	/**
	 * Report wether this resource can be used or not.
	 * This is because the resource of this Room might be down or not initialized correctly,
	 * meaning someone is willing to call this Room a "Room", even if it really isn't.
	 */
	public boolean isLookupServiceUp();
      
}
