package com.miralia.util;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Stack;
import java.util.Vector;

/**
 * Notifies all registrated listeners supporting some event.
 *
 * The event is distributed to all listeners that implement the
 * listener interface of the event.
 *
 * @see ExtEventObject
 */
public class EventDispatcher implements Serializable {
	/** The list of all event listeners. */
	private Vector listenerList = new Vector( 6 );

	/**
	 * Add an EventListener to this dispatcher's list of listeners.
	 * Duplicate listeners will not be added.
	 * @param newListener the new listener to be added
	 */
	public void addListener( EventListener newListener ) {
		// Duplicates are found by equals, so an equal listener is not added twice.
		if ( !listenerList.contains( newListener ) ) {
			listenerList.addElement( newListener );
		}
	}

	/**
	 * Remove the supplied EventListener from the listener list.  O(n) operation.
	 * @param theListener the listener to be removed
	 */
	public void removeListener( EventListener theListener ) {
		listenerList.removeElement( theListener );
	}

	/**
	 * Sends the event to all listeners implementing the listener interface,
	 * by calling the named method on them.
	 *
	 * @param newEvent 				              The new event to dispatch to all listeners.
	 * @exception MultipleExceptions These will be collected and thrown after all
	 * 										         listeners have handled this event.
	 */
	public void fireEvent( EventObject newEvent, Class listenerInterface,
                                                 String methodName )
												 throws NoSuchMethodException,
                                                 MultipleExceptions {
		Stack exceptionList = null;
        // getMethod matches parameter types exactly. The listener method must therefore take the
        // event's runtime class, not a supertype such as EventObject.
        Class[] parameterTypes = new Class[] { newEvent.getClass() };
		Object[] parameterList = new Object[] { newEvent };
		// Looked up before the loop, so an unknown method name throws before any listener is
		// called.
		Method reflectMethod = listenerInterface.getMethod( methodName, parameterTypes );

		Enumeration listener = listenerList.elements();
		while( listener.hasMoreElements() ) {
			Object currentListener = listener.nextElement();
			// Check if the listener supports this event.
			if( listenerInterface.isInstance( currentListener ) ) {
				try {
					reflectMethod.invoke( currentListener, parameterList );
				}
				catch( InvocationTargetException e ) {
					Throwable realException = e.getTargetException();
					// An Error thrown by a listener stops dispatch at once. Later listeners are
					// not called, and exceptions already collected are dropped.
					if( realException instanceof Error ) {
						throw (Error) realException;
					}

					// Created only on the first failure, so a clean dispatch allocates nothing.
					if( exceptionList == null ) {
						exceptionList = new Stack();
					}
					exceptionList.push( realException );
				}
				catch( IllegalAccessException e ) {
					// Ignore illegal access, as if it didn't supply the event.
				}
			}
		}

		// Other exceptions are only reported after every listener has been called.
		if( exceptionList != null ) {
			throw new MultipleExceptions( exceptionList );
		}
	}

	/**
	 * Handle an ExtEventObject by querying it for the correct values to dispatch
	 * the new event.
	 *
	 * @param currentEvent			The event to handle.
	 * @exception MultipleExceptions These will be collected and thrown after all
	 * 										         listeners have handled this event.
	 */
	public void fireExtEvent( ExtEventObject currentEvent )
		throws MultipleExceptions {
		try	{
			fireEvent(
				currentEvent,
				currentEvent.getListenerInterface(),
				currentEvent.getMethodName() );
		}
        // An unknown method name is reported to the event itself.
		catch( NoSuchMethodException e ) {
			currentEvent.signalIllegalMethodName( e );
		}
	}
}
