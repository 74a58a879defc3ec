package com.miralia.agent;

import com.miralia.agent.resource.TransporterView;

import java.util.Dictionary;

/**
 * Restricted RoomAccess interface. Used for agents visiting a Room.
 * @see Room
 * @see Facent
 */
public interface RoomView {

    /**
     * Gets the name of this room
     * @return the name of this room
     */
    public String getName();

    /**
     * Gets the Location object for this room
     * @return Location object for this room
     */
    public Location getLocation();

    /**
     * Gets the dictionary of all Facents currently residing in this room
     * @return dictionary of all Facents
     */
    public Dictionary getFacents();

    /**
     * Gets the dictionary of all Resources currently residing in this room,
     * including the Transporter
     * @return dictionary of all Resources
     */
    public Dictionary getResources();

    /**
     * Gets the TransporterView for this room.
     */
    public TransporterView getTransporter();

    /**
     * Gets isHome() for this room - whether it is a home room or not
     * @return true if this room is a home room, false otherwise
     */
    public boolean isHome();
}
