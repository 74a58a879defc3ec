package com.miralia.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is a general way to associate "facets" or "traits" to any object.
 * A facet is looked up by Java class: Facets.of(o).with(...) returns the
 * first facet of o that is an instance of the given class.
 *<PRE>
 * Thing o = new Thing();
 * Facets.of(o).add(new Niceness(3));
 * ((Niceness)(Facets.of(o).with("mylang.types.Niceness"))).getOdds(); // method 1: by class name
 * ((Niceness)(Facets.of(o).with(Niceness.class))).getOdds(); // method 2: using the Java Class
 * </PRE>
 */
public class Facets {

    /**
     * Registry from owner to its Facets. It is keyed by the owner's equals/hashCode, and entries
     * are only ever added or replaced, so every owner passed to of() or set() stays strongly
     * referenced.
     */
    private static Hashtable mapsObjectToFacets = new Hashtable();
    /**
     * Facets are kept in insertion order, so with() returns the earliest added match.
     */
    private Vector theFacets = new Vector();
    private Object owner;

    /**
     * Static method. Returns the Facets instance of argument object
     */
    public static Facets of(Object o) {
        // Owners that are equal share one Facets; two equal Strings see the same facets. Hashtable
        // rejects a null key, so of(null) throws NullPointerException.
        Facets f = (Facets)(mapsObjectToFacets.get(o));
        if(f==null) {
            f = new Facets(o);
            mapsObjectToFacets.put(o,f);
        }
        return f;
    }

    /**
     * Retrieves the Facets for object o or null if there is no facet.
     * The main difference with of() is that of() does create the facet
     * entry while get() doesn't.
     */
    public static Facets get(Object o) {
        return (Facets)(mapsObjectToFacets.get(o));
    }

    /**
     * Sets a facets entry to a user's own implementation. If this
     * is tried after previous facets has been set then it will loose
     * all previous facets.
     * Generally, you shouldn't use this method.
     */
    public static void set(Object o, Facets f) {
        // Replaces any existing entry, so facets added through the old Facets are no longer
        // reachable via of() or get().
        mapsObjectToFacets.put(o,f);
    }


    /**
     * Returns the facet object that conforms with Java class name.
     * This solution insulates for the use of java.lang.Class.
     */
    public Object with(String className) {
        try {
            // Resolves the name through the owner's class loader so that facet classes visible to
            // the owner are found. A null loader falls back to Class.forName. An unknown name
            // surfaces as a RuntimeException.
            ClassLoader cl = owner.getClass().getClassLoader();
            return with( cl!=null? cl.loadClass(className) : Class.forName(className) );
        }
        catch(ClassNotFoundException e) { throw new RuntimeException(e.toString()); }
    }

    /**
     * Just the same as with() but synchronized with add().
     */
    public synchronized Object with_mt(Class cls) { return with(cls); }

    /**
     * Returns the facet object that conforms with Java class cls.
     * @param cls A Java class. Any object that is instance of it will return.
     *
     * Example: ((Number)Facets.of(o).with(Number.class)).intValue()
     */
    public Object with(Class cls) {
        // Not synchronized with add(); with_mt is the variant that is.
        int i,q;
        for(i=0, q=theFacets.size();i<q;i++) {
            Object v = theFacets.elementAt(i);
            // Matches subclasses and implementors too, so with(Object.class) returns the first
            // facet of any kind.
            if( cls.isAssignableFrom( v.getClass() )) {
                return v;
            }
        }
        return null;
    }

    /**
     * Add o as a facet for the owning object. You may add as many object
     * to a Facets container as you need.
     */
    public synchronized void add(Object o) {
        theFacets.addElement(o);
    }

    /**
     * Returns an enumeration to all facets.
     */
    public Enumeration facets() {
        // Enumerates the live Vector, so facets added during the enumeration can show up in it.
        return theFacets.elements();
    }

    /**
     * Utility function gives you an enumeration to facets of the given type
     * starting with the given Java class as String.
     */
    public Enumeration facets(String className) {
        try {
            ClassLoader cl = owner.getClass().getClassLoader();
            return facets( cl!=null? cl.loadClass(className) : Class.forName(className) );
        }
        catch(ClassNotFoundException e) { throw new RuntimeException(e.toString()); }
    }

    /**
     * Utility function gives you an enumeration to facets of a given
     * Java class.
     */
    public Enumeration facets(Class cls) {
        // Copies the matches into a new Vector, so facets added later do not appear in the
        // returned enumeration.
        Vector list = new Vector();
        int i,q;
        for(i=0, q=theFacets.size();i<q;i++) {
            Object v = theFacets.elementAt(i);
            if( cls.isAssignableFrom( v.getClass() )) {
                list.addElement(v);
            }
        }
        return list.elements();
    }

    /**
     * Main method to test facets
     */
    public static void main(String[] argv) {
        String me = "Hello, world";
        Facets.of(me).add("Mars");
        Facets.of(me).add(new Integer(43));
        Vector v = new Vector();
        v.addElement("Venus"); v.addElement("Pluto");
        Facets.of(me).add(v);
        System.out.println("Main object: " + me);
        System.out.println("String of object: " + (String)(Facets.of(me).with(String.class)));
        System.out.println("Vector of object: " + (Vector)(Facets.of(me).with("java.util.Vector")));
        System.out.println("Number of object: " + (Number)(Facets.of(me).with(Number.class)));
    }
    
    private Facets(Object owner) {
        this.owner = owner;
    }
}
