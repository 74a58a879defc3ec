/*
 * Keeps a Vector whose elements must all be instances of one Class given at construction. Each
 * add, insert and set path checks the incoming object with assertClass before delegating to
 * Vector, so a rejected call throws IllegalArgumentException and leaves the contents unchanged.
 * The class also takes part in equals, hashCode and toString, and test() shows an Integer vector
 * accepting 4 and rejecting a Float.
 */
package com.miralia.util;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/** A wrapper of Vector that checks the type of the objects
  * that are added to it. Very helpful for detecting programmer
  * errors. 
  **/

public class TypedVector extends java.util.Vector {

    /**
     * Class.isInstance is false for null, so null is rejected just like an object of another type,
     * while subclasses of the parameter pass.
     */
    protected void assertClass(Object object) {
	if (!parameter.isInstance(object)) {
	    throw new IllegalArgumentException("Object " + object +
					       " not of type " +
					       parameter);
	}
    }

    protected void assertCollection(Collection c) {
	for (Iterator i = c.iterator() ; i.hasNext() ; )
	    assertClass(i.next());
    }

    protected void assertArray(Object[] a) {
	for (int i=0 ; i<a.length ; i++)
	    assertClass(a[i]);
    }


    // Wrapped methods

    public void add(int i, Object object) {
	assertClass(object);
	super.add(i, object);
    }

    public synchronized boolean add(Object object) {
	assertClass(object);
	return super.add(object);
    }

    public synchronized boolean addAll(int i, Collection collection) {
	// The whole collection is checked before super.addAll runs, so one bad element means nothing
	// is added.
	assertCollection(collection);
	return super.addAll(i, collection);
    }

    public synchronized boolean addAll(Collection collection) {
	assertCollection(collection);
	return super.addAll(collection);
    }

    public synchronized void addElement(Object object) {
	assertClass(object);
	super.addElement(object);
    }

    public synchronized void copyInto(Object[] objects) {
	super.copyInto(objects);
    }

    public synchronized boolean equals(Object object) {
	// Equal contents are not enough: both must be TypedVectors with the same parameter Class
	// object, so two empty vectors typed Integer and Float are unequal.
	boolean result = object instanceof TypedVector && super.equals(object);
	if (result) {
	    TypedVector other = (TypedVector) object;
	    result = parameter == other.parameter;
	}
	return result;
    }

    public synchronized int hashCode() {
	// XORs in the parameter's hash, which stays consistent with equals because equal vectors share
	// the same parameter.
	return super.hashCode() ^ parameter.hashCode();
    }

    public synchronized void insertElementAt(Object object, int i) {
	assertClass(object);
	super.insertElementAt(object, i);
    }

    public synchronized Object set(int i, Object object) {
	assertClass(object);
	return super.set(i, object);
    }

    public synchronized void setElementAt(Object object, int i) {
	assertClass(object);
	super.setElementAt(object, i);
    }

    public String toString() {
	return "TypedVector[" + parameter + "] " + super.toString();
    }


    /**
     * Element type that assertClass enforces; each constructor sets it.
     */
    private Class parameter;


    ///////////////////////////////////////////////////////////////////////
    // Testing

    public static void test() {
	System.out.print("Constructing a TypedVector for class Integer...");
	Vector t = new TypedVector(Integer.class);
	System.out.println("OK");
	System.out.print("Adding an Integer...");
	t.addElement(new Integer(4));
	System.out.println("OK");
	System.out.print("Adding a Float...");
	try {
	    t.addElement(new Float((float)6.5));
	    System.out.println("Succeeded -> FAIL");
	}
	catch (IllegalArgumentException x) {
	    System.out.println("failed -> OK");
	}

	System.out.print("Retrieving all elements as Integer...");
	try {
	    for (Enumeration e = t.elements() ; e.hasMoreElements() ; ) {
		// This cast would throw ClassCastException if the rejected Float had been stored.
		Integer i = (Integer) e.nextElement();
	    }
	    System.out.println("OK");
	}
	catch (ClassCastException x) {
	    System.out.println("FAIL");
	}
	System.out.println("Test finished");
    }

    ///////////////////////////////////////////////////////////////////////

    public TypedVector(Class p) {
	super();
	parameter = p;
    }

    public TypedVector(Class p, Collection c) {
	super(c);
	parameter = p;
	// Runs after parameter is assigned, since assertClass reads it; a bad element makes the
	// constructor throw.
	assertCollection(c);
    }

    public TypedVector(Class p, int initialCapacity) {
	super(initialCapacity);
	parameter = p;
    }

    public TypedVector(Class p, int initialCapacity, int capacityIncrement) {
	super(initialCapacity, capacityIncrement);
	parameter = p;
    }
}
