package com.miralia.agent.trade;

import com.miralia.agent.Identity;
import com.miralia.agent.Location;
import com.miralia.util.Log;

import java.io.Serializable;
import java.util.Date;

/**
 * The Transaction class represents transactions between nodes in a node space.
 * Every time that an instance of TradingObject move between two nodes
 * in a NodeSpace, then a Transaction object is generated that describes
 * this movement. The movement may not necessarily carry any information
 * with it.
 */

public class Transaction implements Serializable {

    private Identity sender;
    private Identity recipient;
    private Object object;
    private Location location;
    private Date date;
    /**
     * Stays NO_RATING unless the object is Ratable at construction.
     */
    private float objectRating = Ratable.NO_RATING;

	
    /**
     * Gets the object involved in this transaction. The object may not necessary
     * present.
     * @return the Object involved or <code>null</code> if no object is present.
     */
    public Object getObject() {
        return object;	
    }

    /**
     * Sets the object involved in this transaction. The object may not necessary
     * be present.
     * @param object the Object involved or <code>null</code> if no object is present.
     */
    public void setObject(Object object) {
        this.object = object;
    }
	
    /**
     * @return the location where this event occured.
     */
    public Location getLocation() {
        return location;
    }
	
    /**
     * Set the location where this event occured.
     */
    public void setLocation(Location location) {
        this.location = location;
    }
	
    /**
     * Returns the date when this transaction occured.
     * @return date when the transaction occurred.
     */
    public Date getDate() {
        return date;
    }
	
    /**
     * Returns the current sender.
     * If the sender is not specified, this function returns <tt>null</tt>.
     * @return The sender.
     */
    public Identity getSender() {
        return sender;
    }
	
    /**
     * Set the sender.
     * @param sender The sender.
     */
    public void setSender(Identity sender) {
        this.sender = sender;
    }
	
    /**
     * Get the recipient.
     * If the recipient is not specified, this function returns <tt>null</tt>.
     * @return The recipient.
     */
    public Identity getRecipient() {
        return recipient;
    }
	
    /**
     * Sets the recipient.
     * @param recipient The recipient.
     */
    public void setRecipient(Identity recipient) {
        this.recipient = recipient;
    }

    /**
     * If the object involved in this transaction is rated, this method
     *	returns the rating at the time of transaction (not necessarily
     *	current rating).
     * @return the rating of the object
     */
    public float getObjectRating() {
        return objectRating;
    }

    /**
     * @param sender Identity of the sender.
     * @param recipient Identity of the recipient
     */
    public Transaction(Identity sender, Identity recipient, Object object, Location location) {

        /* Ensure reasonable state */
        if ((!sender.isAgent()) && (!recipient.isAgent())) {
            Log.topic("Transaction").println("ERROR: Violation of "+
                                             "pre-condition in constructor:"+
                                             " \n       No agent involved in "+
                                             "transaction.");
        }

        this.sender = sender;
        this.recipient = recipient;
        this.object = object;
        this.location = location;
        // Time of construction; no setter changes it.
        date = new Date();

        /* If object is rated, then remember its rating */
        if (object instanceof Ratable) {
            // A snapshot: later setRating calls on the object leave it unchanged. A null object is
            // not an instance of Ratable, so it keeps NO_RATING.
            objectRating = ((Ratable) object).getRating();
        }

    }
	
}
