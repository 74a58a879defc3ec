package com.miralia.util;

import com.miralia.util.programming.Assert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Dynamic circular buffer.
 * It checks that all input and output parameters are valid.
 */
public class DynamicCircularBuffer
	implements CircularBuffer, Serializable
{

	private static final String EMPTY_BUFFER_TEXT = "<emtpy>";
	/** The current index pointing to the back of the buffer. */
	private int _currentIndex;
	/** Whether this buffer is allowed to grow. */
	private boolean _isAllowedToGrow;
	/** The actual elements in this buffer. */
	private ArrayList _elements;

	/**
	 * Construct a CircularBuffer that has no maximum capacity,
	 * the capacity will grow automatically as required.
	 */
	public DynamicCircularBuffer() {
		// Layout: _currentIndex is the slot of the most recently added element. Older elements
		// follow going backwards and wrap to the end. The oldest is at _currentIndex + 1, or at 0
		// when _currentIndex is the last slot.
		_currentIndex = 0;
		_isAllowedToGrow = true;
		_elements = new ArrayList();
	}

	public Collection addCollection( Collection newCollection ) {

		// The size before the change, used by the checks below.
		int traceSize = getSize();
		Assert.assertNotNull( newCollection, "pre condition: newCollection is null" );
		Assert.assertInvariant( newCollection, "pre condition: newCollection is not Invariant" );

		Collection removedObjects = null;
		if( isAllowedToGrow() ) {
			growWithCollection( newCollection );
		}
		else {
			removedObjects = wrapWithCollection( newCollection );
		}

		Assert.assert_(
			isAllowedToGrow() || removedObjects != null,
			"post condition: removedObjects is null" );
		// A growable buffer gains every object. A non-growable one overwrites and keeps its size.
		Assert.assert_(
			isAllowedToGrow() ? getSize() == traceSize + newCollection.size() : traceSize == getSize(),
			"post condition: size doesn't add up" );
		// Only checked when growing. Wrapping more objects than there are slots overwrites earlier
		// new ones, e.g. 3 objects into 2 slots loses the first.
		Assert.assert_( 
			isAllowedToGrow() ? _elements.containsAll( newCollection ) : true,
			"post condition: not all elements are contained" );
		return removedObjects;
	}

	/**
	 * Adds the specified object to the buffer.
	 * If required the oldest object will be 'removed',
	 * if you do not remove the objects at the back then they
	 * will be overwritten and therefore lost.
	 * 
	 * @param  newObject The object to add to the buffer.
	 * @return The oldest object which was cleared to make space for
	 *         the specified object, otherwise null.
	 * @invariant The provided object is {@see Invariant}.
	 * @post contains( newObject )
	 * @post getSize() == theOldSize() + 1
	 */
	public Object addObject( Object newObject ) {

		int traceSize = getSize();
		Assert.assertInvariant( newObject, "pre condition: newCollection is not Invariant" );

		Object removedObject = null;

		if( isAllowedToGrow() ) {
			growWithObject( newObject );
		}
		else {
			removedObject = wrapWithObject(newObject);
		}

		Assert.assert_(
			getSize() > 0 ? contains( newObject ) : true,
			"post condition: this doesnot contain newObject");
		Assert.assert_(
			isAllowedToGrow() ? getSize() == traceSize + 1 : getSize() == traceSize,
			"post condition: the size is incorrect" );
		return removedObject;
	}

	public Collection clear()
	{
		// The old list is returned in storage order, not newest first.
		ArrayList oldElements = _elements;
		_elements = new ArrayList();
		_currentIndex = 0;

		Assert.assertNotNull(
			oldElements, "post condition: oldElements is null" );
		Assert.assert_(
			getSize() == 0, "post condition: size is not equal to zero" );
		return oldElements;
	}

	/**
	 * Tests whether this instance contains a specified object.
	 * @param  newObject The the object to test.
	 * @return true if the buffer contains the specified object otherwise false.
	 */
	public boolean contains( Object newObject ) {

		return _elements.contains( newObject );
	}

	/**
	 * Gets the content of the buffer from index startIndex up to (exclusive)
	 * index endSize. Index 0 is the head (so most recently added) element.
	 */
	public Collection getCollection( int startIndex, int endSize ) {

		Assert.assert_(
			! isEmpty(),
			"pre condition: trying to get a collection from an empty buffer." );
		Assert.assert_(
			startIndex >= 0,
			"pre condition: startIndex is smaller than zero." );
		Assert.assert_(
			startIndex < getSize(),
			"pre condition: startIndex is greater than size." );

		ArrayList objectsToReturn = new ArrayList();
		// endSize is clamped to the size. An endSize at or below startIndex gives an empty list.
		int lastIteration = Math.min( endSize, getSize() );
		for( int i = startIndex; i < lastIteration; i++ ) {
			objectsToReturn.add( getObject( i ) );
		}

		Assert.assertNotNull(
			objectsToReturn, "post condition: objectsToReturn is null." );
		return objectsToReturn;
	}

	/**
	 * Gets the object at a specified position.
	 * @param  index The position, 0 for the most recently added object.
	 * @return The object at the specified position.
	 */
	public Object getObject( int index ) {

		Assert.assert_( index >= 0,
				"pre condition: index is smaller than zero." );
		Assert.assert_( index < getSize(),
				"pre condition: index is greater than size." );

		// Index 0 is the newest element, getSize() - 1 the oldest.
		return _elements.get( normalizeIndex(index) );
	}

	/**
	 * Retrieve the number of objects which are currently present
	 * in the buffer.
	 * @return The number of objects in the buffer.
	 */
	public int getSize() {

		Assert.assert_( _elements.size() >= 0,
			"post condition: getSize() is smaller than zero." );
		return _elements.size();
	}

	/**
	 * Method to check whether this buffer is empty.
	 *
	 * @return wheter this buffer contains no elements.
	 */
	public boolean isEmpty()
	{
		return getSize() == 0;
	}

	/**
	 * Full whenever growth is off, even with no elements, because wrapping never adds slots.
	 */
	public boolean isFull()
	{
		return ! isAllowedToGrow();
	}

	/**
	 * Tests whether the buffer has a valid internal state.
	 * @return true In case the buffer has a correct internal state, otherwise false.
	 */
	public boolean isInvariant() {

		// The internal data structure is null.
		if( _elements == null ) {

			return false;
		}

		if ( getSize() > 0 ) {

			// A non-empty buffer needs _currentIndex in 0 .. size - 1.
			if( _currentIndex >= getSize() ) {

				return false;
			}

			if ( _currentIndex < 0 ) {

				return false;
			}
		}
		// There are no objects, therefore current index should be at its
		// initial value.
		else if ( _currentIndex != 0 ) {

			return false;
		}

		return true;
	}

	/**
	 * @return true if this buffer is allow to grow the number of objects.
	 */
	public boolean isAllowedToGrow() {
		return _isAllowedToGrow;
	}

	/**
	 * Removes a specified number of objects from the buffer.
	 */
	public Collection removeCollection( int numberOfObjects ) {

		int traceSize = getSize();

		Assert.assert_(
				! isEmpty(),
				"pre condition: trying to remove object from empty CircularBuffer." );
		Assert.assert_(
				numberOfObjects <= getSize(),
				"pre condition: trying to remove more objects than possible." );

		ArrayList removedObjects = new ArrayList();
		// Each call removes the oldest remaining object, so the list runs from oldest to newer.
		for( int index = 0; index < numberOfObjects; index++ ) {

			removedObjects.add(removeObject());
		}

		Assert.assertNotNull(
				removedObjects,
				"post condition: removed objects is null." );
		Assert.assert_(
				removedObjects.size() == numberOfObjects,
				"post condition: size of removed objects is zero." );
		Assert.assert_(
				getSize() == traceSize - numberOfObjects,
				"post condition: post size is not correct." );

		return removedObjects;
	}

	/**
	 * Removes the object on the back of the buffer.
	 *
	 * @return The object which was on the back of the buffer.
	 */
	public Object removeObject() {

		Assert.assert_(
				! isEmpty(),
				"pre condition: trying to remove object from empty CircularBuffer." );
		// The logical last index is the oldest object.
		int removeIndex = getSize() - 1;
		Object removedObject = getObject( removeIndex );
		int realRemoveIndex = normalizeIndex( removeIndex );
		// Removing a slot before the head shifts the head left by one. With one element both
		// indexes are 0, so the head stays at 0 as the empty state requires.
		if ( realRemoveIndex < _currentIndex ) {

			_currentIndex--;
		}
		_elements.remove(realRemoveIndex);
		return removedObject;
	}

	/**
	 * Allowing growth of this buffer.
	 */
	public void setGrowthAllowed( boolean isAllowedToGrow ) {
		// Turning growth off fixes the capacity at the current size.
		_isAllowedToGrow = isAllowedToGrow;
	}

	public String toString() {
		String returnString = new String();
		if( getSize() == 0 ) {
			return EMPTY_BUFFER_TEXT;
		}
		for ( int index = 0; index < getSize(); index++ ) {
			Object currentObject = getObject(index);
			returnString = returnString + currentObject.toString();
			if ( index < ( getSize()  - 1 ) ) {
				returnString = returnString + ", " ;
			}
		}
		return returnString;
	}

	/**
	 * The buffer will grow with the supplied objects.
	 *
	 * @param newCollection The buffer wille grows itself with these objects.
	 */
	private void growWithCollection( Collection newCollection ) {

		int traceSize = getSize();
		Assert.assert_( isAllowedToGrow(),
			"pre condition: Trying to grow a buffer when it's not allowed" );
		Assert.assertNotNull( newCollection,
							  "pre condition: newCollection is null");
		Assert.assertInvariant( newCollection,
								"pre condition: newCollection is not Invariant");
		Iterator collectionIterator = newCollection.iterator();
		while ( collectionIterator.hasNext() ) {
			growWithObject( collectionIterator.next() );
		}
		Assert.assert_(
			_elements.containsAll( newCollection ),
			"post condition: _elements does not contain all newCollection" );
		Assert.assert_(
			getSize() == traceSize + newCollection.size(),
			"post condition: size doesn't add up" );
	}

	/**
	 * The buffer will grow with the supplied object.
	 *
	 * @param newObject Will be added to the buffer.
	 */
	private void growWithObject( Object newObject ) {

		int traceSize = getSize();
		Assert.assert_( isAllowedToGrow(),
			"pre condition: Trying to grow a buffer when it's not allowed" );

		// Inserting right after the head keeps the older elements behind it in order. The oldest
		// moves one slot right, from _currentIndex + 1 to _currentIndex + 2.
		if ( _currentIndex < getSize() - 1 ) {

			_currentIndex += 1;
			_elements.add( _currentIndex, newObject );
		}
		else {

			_elements.add( newObject );
			_currentIndex = getSize() - 1;
		}
		Assert.assert_(
			contains( newObject ),
			"post condition: _elements does not contain the object to grow with" );
		Assert.assert_(
			getSize() == traceSize + 1,
			"post condition: size doesn't add up" );
	}

	/**
	 * @param  index An index between 0 and getSize() - 1.
	 *               The index describes the offset of the buffer from the front.
	 * @return An index between 0 and _elements.size() - 1.
	 *               The normalized index is the absolute index of the ArrayList
	 * 								 backing array.
	 */
	private int normalizeIndex( int index ) {

		Assert.assert_(
			index < getSize(),
			"pre condition: the provided index is greater or equal than getSize." );
		Assert.assert_(
			index >= 0,
			"pre condition: the provided index is smaller than zero." );

		// Example: size 5, head at 1, index 3 gives 1 - 3 = -2, which wraps to 5 - 2 = 3.
		int mappedIndex = _currentIndex - index;
		if( mappedIndex < 0 ) {
			mappedIndex = getSize() + mappedIndex;
		}

		Assert.assert_(
			mappedIndex < getSize(),
			"pre condition: the mapping is greater or equal than getSize." );
		Assert.assert_(
			mappedIndex >= 0,
			"pre condition: the mapping is smaller than zero." );
		return mappedIndex;
	}

	/**
	 * This buffer will not grow but only the oldest objects will be wrapped 
	 * (overwritten) by the newCollection.
	 * 
	 * @param newCollection The objects in this collection wille be added to the
	 * buffer.
	 * @return A collection containing the objects which were overwritten.
	 */
	private Collection wrapWithCollection( Collection newCollection ) {

		int traceSize = getSize();
		Assert.assertNotNull( newCollection,
							  "pre condition: newCollection is null");
		Assert.assertInvariant( newCollection,
								"pre condition: newCollection is not Invariant" );
		Assert.assert_( ! isAllowedToGrow(),
			"pre condition: using the wrap method when this buffer is not allowed to grow" );

		ArrayList removedObjects = new ArrayList();
		// A non-growable buffer with no slots has nothing to overwrite, so the new objects are
		// dropped.
		if( getSize() == 0 ) {
			return removedObjects;
		}
		Iterator collectionIterator = newCollection.iterator();
		while ( collectionIterator.hasNext() ) {
			Object currentObject = collectionIterator.next();
			removedObjects.add( wrapWithObject( currentObject ) );
		}
		Assert.assertNotNull( removedObjects,
							  "post condition: removedObjects is null" );
		Assert.assert_( getSize() == traceSize,
						"post condition: size has been altered" );
		return removedObjects;
	}

	/**
	 * This buffer will not grow by setting this newObject and returning the
	 * old object at this new objects position.
	 *
	 * @param newObject Will be added to the buffer.
	 * @return The previous object at this position. This is the oldest object
	 * in this buffer.
	 */
	private Object wrapWithObject( Object newObject ) {

		int traceSize = getSize();
		Assert.assert_( ! isAllowedToGrow(),
			"pre condition: using the wrap method when this buffer is not allowed to grow" );

		Object removedObject = null;
		// With no slots the object is dropped and null is returned.
		if ( getSize() > 0 ) {

			// The slot after the head holds the oldest object, e.g. size 3 with head 2 moves to 0.
			_currentIndex += 1;
			_currentIndex = _currentIndex % getSize();
			removedObject = _elements.get( _currentIndex );
			_elements.set(_currentIndex, newObject);
		}
		Assert.assert_( 
			traceSize == getSize(), 
			"post condition, size has been altered" );
		return removedObject;
	}
}
