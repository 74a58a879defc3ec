package com.miralia.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration that walks over the content of an array.
 */
public class ArrayEnumeration implements Enumeration {

    /** The array that is walked. */
    protected Object[] array;
    /** The next index. */
    protected int index;
    /** The maximum (inclusive) index to walk to. */
    protected int max;

    /**
     * Tells wether there is a next element.
     */
    public boolean hasMoreElements() {
        // An empty array gives max -1, so this is false from the start.
        return index <= max;
    }

    /**
     * Gives you the next element in the array.
     *
     * @return  the next element
     * @throws NoSuchElementException if no next element exists
     */
    public Object nextElement() {
        try {
            // The index moves past the element read, so it always names the element the next call
            // returns.
            return array[index++];
        }
        catch (ArrayIndexOutOfBoundsException e) {
            throw new NoSuchElementException(
                "(ArrayEnumeration) No next element exists");
        }
    }

    /**
     * Gives you the previous element in the array.
     *
     * @return  the previous element
     * @throws NoSuchElementException if no previous element exists
     */
    public Object prevElement() {
        try {
            // This steps back before reading, so calling it right after nextElement returns that
            // same element again.
            return array[--index];
        }
        catch (ArrayIndexOutOfBoundsException e) {
            throw new NoSuchElementException(
                "(ArrayEnumeration) No previous elements exists");
        }
    }

    /**
     * Construct an enumeration that will enumerate the array target.
     *
     * @param arr  the array that is target of the enumeration
     */
    public ArrayEnumeration(Object[] arr) {
        array = arr;
        index = 0;
        // The array is kept by reference, not copied.
        max = arr.length - 1;
    }
}
