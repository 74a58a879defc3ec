package com.miralia.agent.trade;

import com.miralia.agent.event.VectorChangeEvent;
import com.miralia.util.MultipleExceptions;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A Vector implementation of a set of Tradable objects. Objects whose
 * unique strings are equal (ignoring case) are not added twice.
 * Like the Vector this class maintains a
 * contiguous sequence of elements whereby removing one element causes
 * elements in the set to be shifted to maintain the logical contiguous
 * storage.
 * <p>
 * By default, the maximum size of the set is "20" elements.<p>
 *
 * <code>addLast(TradableObject)</code> returns true if the parameter was
 * not already contained in the set, and false otherwise.
 *
 */
public class TradableObjectList extends TradableObjectSet implements Cloneable {
	
    /**
     * The Vector which stores the TradingObjects contained within this list.
     */
    protected Vector objects;

    /**
     * Clones the list; every contained TradableObject is cloned as well.
     *
     * @return Object
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // The base clone already gives the copy a fresh dispatcher; the Vector is replaced so the
        // two lists do not share storage.
        TradableObjectList list = (TradableObjectList) super.clone();
        list.objects = new Vector();
        for (int index = 0; index < objects.size(); index++) {
            // Every element must be a TradableObject; each is cloned, so the copy also gets its
            // own profiles and histories.
            Object copy = ((TradableObject) objects.elementAt(index)).clone();
            list.objects.addElement(copy);
        }
        return list;
    }
	
    /**
     * Returns if this <code>TradingObjectList</code> contains a <code>TradingObject</code>
     * with the same unique string (ignoring case) as the given object.<p>
     * @param object an <code>TradingObject</code>, to check if this <code>TradingObjectList</code>
     * contains it.<p>
     * @return true if the object is contained within this <code>TradingObjectList</code>,
     * false otherwise.
     */
    public boolean contains(TradableObject object) {
        // Linear scan by unique string ignoring case, so two distinct objects whose content prints
        // alike count as one.
        String key = object.toUniqueString();
        Enumeration enumeration = objects.elements();
        while (enumeration.hasMoreElements()) {
            TradableObject next = (TradableObject) enumeration.nextElement();
            if (key.equalsIgnoreCase(next.toUniqueString())) {
                return true;
            }
        }
        return false;
    }
	
    /**
     * Returns an enumeration of the <code>TradingObjects</code> within this <code>
     * TradingObjectList</code>.
     * @return An enumeration of the <code>TradingObjects</code> within this <code>
     * TradingObjectList</code>.
     */
    public Enumeration elements() {
        return objects.elements();
    }
	
    /**
     * Returns the number of <code>TradingObjects</code> contained within the <code>
     * TradingObjectList</code>.
     * @return the number of <code>TradingObjects</code> contained within the <code>
     * TradingObjectList</code>.
     */
    public int getSize() {
        return objects.size();
    }
	
    /**
     * Returns the <code>TradingObject</code> contained at a specific index.
     * @param index the index in the TradingObjectList.
     * @return the TradingObject
     */
    public TradableObject getTradableObject(int index) {
        return (TradableObject) objects.elementAt(index);
    }
	
    /**
     * Returns the index of a specific <code>TradingObject</code>.<p>
     * @param object the <code>TradingObject</code> whose index we are looking for.<p>
     * @return the object's index, or -1 if the <code>TradingObject</code>
     * is not in the list.
     */
    public int indexOf(TradableObject object) {
        // Vector.indexOf compares with equals, which TradableObject does not override, so this
        // finds only the same instance, unlike contains.
        return objects.indexOf(object);
    }
	
    /**
     * The <code>addElement</code> method, whose signature is similar to that
     * of the Vector, adds the object at the end of the list.
     */
    public void addElement(Object o) {
        // Anything other than a TradableObject throws ClassCastException.
        addLast((TradableObject) o);
    }

    /**
     * Adds the object at the end of the list.<p>
     * @param tradingObject the TradingObject to add to this
     * <code>TradingObjectList</code>.<p>
     * @return true if the <code>TradingObject</code> was added successfully,
     * false otherwise.
     */
    public boolean addLast(TradableObject tradingObject) {

        /* Check if contains tradingObject */
        if (contains(tradingObject)) {
            // A duplicate is rejected without firing an event.
            return false;
        }

        /* Add object */
        objects.addElement(tradingObject);

        // No maximum check here: addLast always grows the Vector; add in the base class is what
        // keeps the set within its maximum.
        try {
            // Reports the index of the appended element. Listener exceptions are swallowed, so the
            // add still returns true.
            getDispatcher().fireExtEvent(new VectorChangeEvent(this,
                                                               VectorChangeEvent.ADDED,
                                                               objects.size() - 1, 
                                                               tradingObject));
        }
        catch (MultipleExceptions e) {
            // exceptions raised by listeners are ignored
        }
        return true;
    }

    /**
     * Removes the <code>TradingObject</code> contained at the index. No error
     * checking with regard to the index.<p>
     * @param index the index of the object to delete.
     */
    public void removeElementAt(int index) {
        // Read before removal so the event can carry it; an out-of-range index throws before
        // anything changes.
        Object removedElement = objects.elementAt(index);
        objects.removeElementAt(index);
        try {
            getDispatcher().fireExtEvent(new VectorChangeEvent(this,
                                                               VectorChangeEvent.REMOVED, index, removedElement));
        }
        catch (MultipleExceptions e) {
            System.err.println
                    ("Event exceptions occured in removeElementAt");
            System.err.println(e.toString());
        }
    }

    public TradableObjectList() {
        this(TradableObjectSet.DEFAULT_MAXIMUM);
    }

    public TradableObjectList(int maximum) {
        super(maximum);
        // NO_MAXIMUM is Integer.MAX_VALUE, so maximum+1 would overflow to a negative capacity,
        // which Vector rejects.
        if (maximum == NO_MAXIMUM) {
            objects = new Vector();
        }
        else {
            objects = new Vector(maximum+1);
        }
    }
}
