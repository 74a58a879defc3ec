package com.miralia.agent.trade;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;

/**
 *	The TradableObject class is a general abstraction of objects a Miralia Agent
 *	deal with. It includes support for rating (quality of an object), traceability
 *	of the object's movement, and a profile for fuzzy pattern matching.
 *  <p>
 *  <code>TradableObject's</code> contain objects which should be traded or exchanged
 *  between Agents.
 *  <p>
 *  The TradableObject offers rating support by allowing a rating to be associated to an object.
 *  The purpose of this is that other agents may determine the quality (or value) of the object by
 *  looking at this rating.
 *  <p>
 *  This class also supports traceability. This means that a history of the transactions
 *  this object took part in is kept.
 *  <p>
 *  This class also allows association with a profile. The purpose of this profile is that it is 
 *  to be used in fuzzy pattern matching when searching for objects by other agents. A fuzzy
 *  pattern matching tries to match one's profile with the 
 *  profile of other objects. A pattern matching does not require a perfect match between two
 *  objects, rather an agent may specify his profile and get the objects that "best matches" this
 *  profile. My profile contains characteristics of my object, and the other's one describe things
 *  I'm interested in acquiring. A perfect match would then mean that this object is exactly the object, or a 
 *  at least satisfies all constraints I have.
 *  <p>
 *  <code>TradableObject</code> provides a mechanism to specify which Objects they hold, three constructors
 *  are provided for this. 
 *  
 * @see com.miralia.agent.trade.Wallet
 */

public class TradableObject implements Tradable, Cloneable {

    private Object content;
    private TradingHistory history = new TradingHistory();
    /**
     * Starts unrated; isRated stays false until setRating is given a value other than NO_RATING.
     */
    private float rating = NO_RATING;
    private Matchable profile = null;
    /**
     * A Hashtable, so setProperty with a null key or value throws NullPointerException.
     */
    private Hashtable properties = new Hashtable();
    private transient PropertyChangeSupport propertyChangeSupport;

    /**
     * Changes the current object.
     * @param content an Object
     */
    public void setContent(Object content) {
        Object oldContent = this.content;
        this.content = content;
        getPropChangeSupport().firePropertyChange("content", oldContent, content);
    }

	
    /**
     * Return the current object.
     * @return the held Object
     */
    public Object getContent() {
        return content;
    }

	
    /**
     * Adds a new transaction to the object. Every time this object changes hands
     * an transaction would occur. The new transaction will be saved along with
     * all of the old ones already contained within this object.
     * @param transaction a new transaction
     */
    public void addTransaction(Transaction transaction) {
        history.add(transaction);
    }
	
    /**
     * Returns the TradingHistory.
     * @return The TradingHistory of this object.
     */
    public TradingHistory getTradeHistory() {
        return history;
    }

    /**
     * Sets a rating for this object.
     * @param rating a value in the range (MIN_RATING .. MAX_RATING).
     */
    public void setRating(float rating) {
        float oldRating = this.rating;
        this.rating = rating;
        getPropChangeSupport().firePropertyChange("rating", new Float(oldRating),
                                                  new Float(rating));
    }

    /**
     * Returns the rating of this object, if this object is not yet rated,
     * NO_RATING is returned.
     * @return a float
     */
    public float getRating() {
        return rating;
    }

    /**
     * Returns true if this object is rated, false otherwise.
     * @return true if the object is rated, false otherwise.
     */
    public boolean isRated() {
        // Exact comparison with NO_RATING (-1); any other value, even outside
        // MIN_RATING..MAX_RATING, counts as rated.
        if (rating == NO_RATING) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Returns a float indicating this object's similarity to the specified Object.
     * A value of 0 means that this object is not similar at all to the other one.
     * The value MAX_MATCH means that two objects are identical.
     * <p>
     * The similarity is typically a result of analyzing the other object. Either of 
     * two cases can happen:
     * <ul>
     * <li>This object matches the other's one profile, this corresponds to the case
     * where the agent is searching for things it wants to acquire.
     *
     * <li>The other object matches this object's profile, this corresponds to the 
     * case where the object is the one been searched for.
     *
     * </ul>
     * 
     * @param o an arbitrary object
     * @return a float
     */
    public float match(Matchable o) {

        // Without a profile nothing matches this object. With one, the result is how well the
        // argument fits this object's profile, not the reverse.
        if (profile == null) {
            return NO_MATCH;
        }
        else {
            return profile.match(o);
        }

    }

    /**
     * @param matchable a Matchable for this object's profile
     */
    public void setMatchable(Matchable matchable) {
        Matchable oldMatchable = profile;
        profile = matchable;
        getPropChangeSupport().firePropertyChange("matchable", oldMatchable,
                                                  profile);
    }
	
    /**
     * returns this object's profile.
     * @return the object's profile.
     */
    public Matchable getMatchable() {
        return profile;
    }
	
    /**
     * Returns a copy of this TradableObject; the profile, the history and the
     * properties are copied, the content is shared, listeners are not copied.
     * @return A clone of this object.
     */
    public Object clone() throws CloneNotSupportedException {

        TradableObject tObject = (TradableObject) super.clone();
        tObject.properties = (Hashtable) properties.clone();
        tObject.propertyChangeSupport = null;

        if (profile != null) {
            tObject.profile = (Matchable) profile.clone();
        }
        if (history != null) {
            tObject.history = (TradingHistory) history.clone();
        }

        return tObject;

    }

    public Object setProperty(String key, Object value) {
        Object returnThis = properties.put(key, value);
        // Fires only when change support already exists; unlike the other setters it does not
        // create it.
        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange(key, returnThis, value);
        }
        return returnThis;
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        getPropChangeSupport().addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        getPropChangeSupport().removePropertyChangeListener(listener);
    }

    /**
     * Since the propertyChangeSupport field is transient, and may be
     * null (e.g. after deserialization), the accessor creates it if needed.
     */
    protected PropertyChangeSupport getPropChangeSupport() {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        return propertyChangeSupport;
    }

    /**
     * This method assumes that the identity o fthe tradable element
     * be considered to be its content. In some cases the content
     * (such as a tracker) will be located elsewhere, and we are
     * interested in the object (such as a PropertyContext) which is
     * being tracked. It is <b>VERY</b> dependent on subclass
     * implementations to continue to implement
     * <code>Object.toString()</code> to be unique, without being
     * informed that it is special.
     */
    public String toUniqueString() {
        // TradableObjectList.contains and the Wallet's refused data compare these strings, so
        // content must be non-null and its toString must tell objects apart.
        return content.toString();
    }

    /**
     * Constructor.<p>
     */
    public TradableObject() {
        super();
    }

    /**
     * Constructor.<p>
     * @param object the object this object will contain.
     */
    public TradableObject(Object object) {
        // Going through setContent fires a change event and creates the change support.
        setContent(object);
    }

    /**
     * Constructor.<p>
     * @param object the object for this object to contain.
     * @param matchable a Matchable for this objects profile.
     * @param rating the rating of this object.
     */
    public TradableObject(Object object, Matchable matchable, float rating) {
        // Each setter fires its own event, in this order; before them profile is null and rating
        // NO_RATING.
        setContent(object);
        setMatchable(matchable);
        setRating(rating);
    }
	
}
