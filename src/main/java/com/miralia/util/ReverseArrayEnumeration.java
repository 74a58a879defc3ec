package com.miralia.util;

import java.util.Enumeration;

/**
 * Enumerates an array from its last element to its first.
 */
public class ReverseArrayEnumeration implements Enumeration {
	protected Object[] array;
	protected int index;


	//utils
    @Override
    public boolean hasMoreElements() {
        // Becomes false once index passes -1. An empty array starts at -1 and yields nothing.
        return index >= 0;
    }

    @Override
    public Object nextElement() {
        return array[index--];
    }
    
    public Object prevElement() {
        // Steps back toward the end; right after nextElement returned array[2], this returns
        // array[2] again.
        return array[++index];
    }
    

	//constructors
	public ReverseArrayEnumeration(Object[] array) {
		this.array = array;
		index = array.length-1;
	}
}
