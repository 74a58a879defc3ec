package com.miralia.agent.trade;

import com.miralia.agent.event.VectorChangeListener;
import com.miralia.util.EventDispatcher;
import com.miralia.util.Log;
import com.miralia.util.LogTopic;
import com.miralia.util.Random;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * A TradableObjectSet is a structure for stored Objects ("Ratables")
 * of some sort, whether for a storage on hand capability, for a
 * memory capability, or for representation of a set of whatever
 * other items are of interest to some agent.
 * <p>
 * A TradableObjectSet is both Cloneable and Serializable.
 */

public abstract class TradableObjectSet implements Serializable, Cloneable 
{

    protected static LogTopic error = Log.topic("TradableObjectSet ERROR");

    public static final int DEFAULT_MAXIMUM = 20;
    /**
     * With Integer.MAX_VALUE as the limit isFull is never reached in practice, so add always
     * appends.
     */
    public static final int NO_MAXIMUM      = Integer.MAX_VALUE;


    /****************************************************
     * private members
     ****************************************************/
    private static int HIGHEST = 1;
    private static int LOWEST  = 0;

    protected int maximum;

    /** The dispatcher is transient and therefore not serialized;
     * it is recreated on demand by getDispatcher().
     */
    private transient EventDispatcher dispatch = new EventDispatcher();


    /****************************************************
     * abstract methods
     ****************************************************/
    /**
     * Tests whether the set contains the given object.
     */
    public abstract boolean contains(TradableObject to);

    public abstract Enumeration elements();

    public abstract int getSize();

    public abstract TradableObject getTradableObject(int index);

    public abstract int indexOf(TradableObject to);

    public abstract boolean addLast(TradableObject to);

    public abstract void removeElementAt(int index);


    /****************************************************
     * public members
     ****************************************************/
    /**
     * Field "dispatch" is cleared by re-allocation in the clone, and any
     * listeners associated with the clone must re-register.
     */
    public Object clone() throws CloneNotSupportedException {
        // Listeners are not carried over; they must register again on the copy.
        TradableObjectSet retval = (TradableObjectSet) super.clone();

        // Event dispatcher does not copy over
        retval.dispatch = new EventDispatcher();
        return retval;
    }

	
    /**
     * This method should bypass the maximum size enforcement.
     * To avoid inconsistent seeming vector sizes, the maximum
     * size will be adjusted to match the current size if the
     * added element exceeds it.
     * @return the size of the set after adding.
     */
    public int addForced(TradableObject to) {
        // addLast ignores maximum; the limit is then raised to the new size, e.g. maximum 20 with
        // 21 elements becomes 21. It only grows, and a rejected duplicate leaves both unchanged.
        addLast(to);
        int size = getSize();
        if (size >= maximum) {
            maximum = size;
        }
        return size;
    }


	
    /**
     * The decision is defined to ask "full?".  If the answer is no,
     * we pass this immediately to the addLast() operation.
     * If we are full, we ask "good enough?", and if it is the answer
     * is "no", return false. If we are full AND the poorest rated
     * element is not better than the candidate, we remove the worst rated
     * item and add the candidate.<p>
     * 
     * In the end, the success of the add corresponds to the success
     * of the internal add operation. If it fails after removing a
     * a candidate, the return value will reflect this, but the
     * removal will happen.
     */
    public boolean add(TradableObject candidate) {
	boolean retval = true;
	// Not full: plain append. Full: the candidate needs a rating at least equal to the lowest, so
	// a tie also replaces. Unrated elements rate -1 and are evicted first.
	if (!isFull()  ||  candidate.getRating() >= lowestRating()) {
	    // A duplicate is left to addLast to refuse, so nothing is evicted for it.
	    if (isFull()  &&  !contains(candidate)) {
		TradableObject victim = getLowestRated();
		removeElement(victim);
	    }
	    retval = addLast(candidate);
	}
        else
                  retval = false;
	return retval;
    }

    public boolean append(TradableObjectSet rhs)
    {
	boolean retval = true;
	// A null rhs counts as success. Otherwise every element is tried, and the result is false if
	// any was refused.
	if (rhs == null) {
	    return retval;
	}
	Enumeration rhsElements = rhs.elements();
	while (rhsElements.hasMoreElements()) {
	    TradableObject elt = (TradableObject) rhsElements.nextElement();
	    if (!add(elt)) {
		retval = false;
	    }
	}
	return retval;
    }


    /**
     * Add a new listener (if not already registered).
     * @param l the vector change listener to register.
     */
    public void addVectorChangeListener(VectorChangeListener l) {
        getDispatcher().addListener(l);
    }

    public TradableObject getBestMatching(Matchable matchable) {

        float bestMatch = Matchable.NO_MATCH; // Only objects with a match above NO_MATCH are selected
        TradableObject bestObject = null;

        Enumeration elements = elements();
        while (elements.hasMoreElements()) {

            TradableObject next = (TradableObject) elements.nextElement();
            float match = matchable.match(next);
            // Strict > keeps the first of equal matches; null when nothing scores above NO_MATCH.
            // The argument does the matching against each element.
            if (match > bestMatch) {
                bestMatch = match;
                bestObject = next;
            }
        }

        return bestObject;
    }

    /**
     * Returns the highest rated element of the set.
     * @return highest rated element or null
     */
    public TradableObject getHighestRated() {
        return (getHighestOrLowest(HIGHEST));
    }

    /**
     * Returns the element of the given rank when the elements are
     * sorted by descending rating. The "rank" must be
     * non-negative and less than the size of the set. If
     * it is invalid, the result is null.
     *
     * @return found element or null
     */
    public TradableObject getRated(int rank) {
        TradableObject retval = null;

        if (rank >= 0  &&  rank <= getSize() - 1) {
            // the trick is to create a temporary sorted list of
            // the requested rank, and bubble items.
            TradableObject [] array = new TradableObject[rank+2];
            Enumeration enumeration = elements();
            TradableObject current;
            int position = -1;
            // Sorting insertion algorithm.
            while (enumeration.hasMoreElements()) {
                current = (TradableObject) enumeration.nextElement();
                // Stops at the first empty slot, or at rank+1 once the prefix is full, overwriting
                // what fell off last time.
                for (position = rank+1;
                     (position > 0)  &&  (array[position-1] == null);
                     --position) {
                    // empty loop clause
                }
                if (position == 0) {
                    array[0] = current;
                }
                else {
                    // Strict > keeps earlier-seen elements ahead of equally rated later ones.
                    while ((position > 0)
                           &&  ((current.getRating()
                                 > array[position-1].getRating()))) {
                        array[position] = array[position-1];
                        --position;
                    }
                    array[position] = current;
                }
            }
            // Position stays -1 only if the enumeration yielded nothing.
            if (position == -1) {
                // no elements yet seen
                retval = null;
            }
            else {
                retval = array[rank];
            }
        }
        return retval;
    }

    /**
     * @return found random element or null
     */
    public TradableObject getRandom() {
        // The empty set is handled first so no index is drawn for size 0.
        if (getSize() == 0) {
            return null;
        }
        else {
            return getTradableObject(Random.Integer(getSize()));
        }
    }

    /**
     * Returns the highest (choice HIGHEST) or lowest (choice LOWEST) rated
     * element; among equally rated elements the last one wins.
     */
    private TradableObject getHighestOrLowest(int choice) {
        TradableObject best = null;
        Enumeration     all;
        // Starting at MIN_RATING means unrated (-1) elements are never the highest, and a set of
        // only unrated elements gives null; likewise ratings above MAX_RATING are never the
        // lowest.
        float           rank = 0;
        
        if (choice == HIGHEST) {
            rank = Ratable.MIN_RATING;
        }
        if (choice == LOWEST) {
            rank = Ratable.MAX_RATING;
        }
        for (all = elements(); all.hasMoreElements(); ) {
            TradableObject elt = (TradableObject) all.nextElement();
            float score = elt.getRating(); 
            // >= and <= let a later equal rating replace the earlier one.
            if (  (choice == HIGHEST  &&  score >= rank)
                  ||  (choice == LOWEST  &&  score <= rank)) {
                best = elt;
                rank = score;
            }
        }
        return best;
    }

    public TradableObject getTradableObjectOf(Object content) {
        Enumeration           all = elements();
        TradableObject        elt;

        while (all.hasMoreElements()) {
            elt = (TradableObject) all.nextElement();
            // Uses the content's equals and returns the first hit.
            if (elt.getContent().equals(content)) {
                return elt;
            }
        }
        return null;
    }
    
    /**
     * Returns the "smallest" element of the set.
     * @return smallest element according to rank or null
     */
    public TradableObject getLowestRated() {
        return (getHighestOrLowest(LOWEST));
    }

    /**
     * @return the maximum size of the set
     */
    public int getMaximum() {
        return maximum;
    }

    /**
     * Determines whether the current size of the set has reached
     * the maximum size of the set.
     */
    public boolean isFull() {
        // >= because addLast and addForced can push the size past maximum.
        return getSize() >= maximum;
    }

    /**
     * Adding elements to the set which have better ratings
     * is policy.  "The rating policy" for the set means trying
     * to keep the best rated objects.
     *
     * @return lowest rating value seen in the array
     */
    private float lowestRating() {
        // An empty set reports MAX_RATING; a single unrated element pulls the result down to -1.
        float score = Ratable.MAX_RATING;
        Enumeration enumeration = elements();
        for(;enumeration.hasMoreElements();) {
            float seen = ((TradableObject) enumeration.nextElement()).getRating();
            if (seen < score) {
                score = seen;
            }
        }
        return score;
    }

    /**
     * Remove listener.
     * @param l the vector change listener to un-register.
     */
    public void removeVectorChangeListener(VectorChangeListener l) {
        getDispatcher().removeListener(l);
    }

	
    /**
     * Returns a string representation of the set.
     * @return the String representation of the set
     */
    public String toString() {
        return new StringBuffer().append("TradableObject set of  ").
            append(getSize()).append(" elements").toString();
    }

    /**
     * Convenience accessor removes element of given index if found.
     * In a practical sense it is just a shorthand means of finding
     * the index of a tradable object in a set and then removing that
     * object at a given index.
     * <p>
     * A passed null cannot index correctly; it is treated like any
     * object which cannot be found.
     *
     * @param to tradable object formerly, if still, member of the set
     */
    public void removeElement(TradableObject to) {
        // In TradableObjectList indexOf finds only the same instance, so an equal-looking copy is
        // not removed.
        int loc = indexOf(to);
        if (loc == -1) {
            // not found, return
            return;
        }
        removeElementAt(loc);
    }
	

    /**
     * Removes all elements of the set.
     */
    public void removeAll() {
        // Removing from the end avoids shifting; one removal event fires per element.
        for (int seen = getSize()-1; seen>=0; seen--) {
            removeElementAt(seen);
        }

    }

    /**
     * The dispatcher may be null after deserialization; rather than
     * answering null, a new dispatcher is created.
     * @return A valid event dispatcher
     */
    protected EventDispatcher getDispatcher() {
        if (dispatch == null) {
            dispatch = new EventDispatcher();
        }
        return dispatch;
    }

    public TradableObjectSet() {
        this(DEFAULT_MAXIMUM);
    }

    public TradableObjectSet(int maximum) {
        this.maximum = maximum;
    }

}
