package com.miralia.util;

import com.miralia.util.programming.Invariant;

import java.util.Collection;

/**
 * A buffer holding a fixed maximum number of objects and wrapping the objects
 * when more objects have been added than the provided maximum.
 * <p>
 *
 * TODO: add a requirement specification for the adding and removing of objects
 *       (a generic stack trait could be used).
 * TODO: move the buffer specification to a StackTraitSpec file (comments after
 *       defining a new or a generic StackTrait).
 * TODO: determine wheter contains/getObject and getCollection should also use
 *       the offset method and adjust the implementation accordingly (inc.
 *       tests).
 */
public interface CircularBuffer extends Invariant
{
	/**
	 * Adds the provided objects to the CircularBuffer. If this buffer is
	 * growable then the buffer will only be resized. If this buffer is not
	 * growable (this can be set using {@see setGrowthAllowed()}) then the old
	 * objects will be overwritten according to the methods {@see addObject()}.
	 *
	 * @return removed objects from this buffer (only for a non-growable buffer)
	 * @invariant The provided collection is not null.
	 * @invariant The provided collection is {@see Invariant}.
	 * @post contains( newObjects )
	 * @post getSize() == TheOldSize() + newObjects.getSize()
	 */
	public Collection addCollection( Collection newObjects );

	/**
	 * Adds the provided object to the CircularBuffer. If this buffer is
	 * growable then the buffer will only be resized. If this buffer is not
	 * growable (this can be set using {@see setGrowthAllowed()}) then only the
	 * first object is overwritten and then the other objects will be
	 * overwritten by the next provided object (or the first, when there is only
	 * one position in the buffer).
	 *
	 * @return the removed object from the buffer (when not using growing buffer)
	 * @invariant The provided object is {@see Invariant}.
	 * @post contains( newObject )
	 * @post getSize() == theOldSize() + 1
	 */
	public Object addObject( Object newObject );

	/**
	 * Removes all the objects currently in the circular buffer and returns
	 * these.
	 *
	 * @return All objects that were currently in the buffer
	 * @post size() == 0
	 */
	public Collection clear();

	/**
	 * @return true if this buffer contains the provided object
	 */
	public boolean contains( Object newObject );

	/**
	 * Returns a specified part of the circular buffer. If elements
	 * between startIndex and endSize do not exist, the part from startIndex
	 * until the end of the buffer is returned.
	 *
	 * @param startIndex the start index, starting with 0 for the first
	 * 							 available object
	 * @param endSize the end index (exclusive), MAX_INT will return the
	 * 							 entire buffer from startIndex till the end
	 * @return a ArrayList holding the objects, wraps arround the buffer
	 * @pre !isEmpty()
	 * @pre startIndex >= 0
	 * @pre startIndex < getSize()
	 */
	public Collection getCollection( int startIndex, int endSize );

	/**
	 * @param index the index to get the current object from, 0 for the last
	 * 							added object
	 * @return the object at the specified index position
	 * @pre index >= 0
	 * @pre index < getSize()
	 */
	public Object getObject( int index );

	/**
	 * @return the number of objects this buffer contains currently
	 * @post getSize() >= 0
	 */
	public int getSize();

	/**
	 * @return true if this buffer contains no objects
	 */
	public boolean isEmpty();

	/**
	 * @return true if this buffer is currently full and not allowed to grow
	 */
	public boolean isFull();
}
