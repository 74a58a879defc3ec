package com.miralia.util;

import java.util.EventObject;

/**
 * An event that knows its listener interface and the name of the listener
 * method to call, so it can be dispatched by an {@link EventDispatcher}.
 *
 * @see EventDispatcher
 */
public abstract class ExtEventObject extends EventObject {
	/**
	 * Gives the interface class for the used listener.
	 * @return the <code>Class</code> of the interface
	 */
	public abstract Class getListenerInterface();

	/**
	 * Gives the method name that will be used for the method to be called.
	 * @return the method name
	 */
	public abstract String getMethodName();

	/**
	 * Called when the method name does not exist on the listener interface.
	 * This could be handled in the concrete implementation of
	 * <code>ExtEventObject</code>; by default the stack trace is printed.
	 *
	 * @param exception The reflect method exception.
	 */
	public void signalIllegalMethodName( NoSuchMethodException exception ) {
		// Just print the stacktrace.
		exception.printStackTrace();
	}

	/**
	 * Create the ExtEvent and pass on the source of the event.
	 */
	public ExtEventObject( Object newSource ) {
		// EventObject rejects a null source with IllegalArgumentException, so every event needs
		// one. Subclasses give the interface and method name that fireExtEvent dispatches on.
		super( newSource );
	}
}
