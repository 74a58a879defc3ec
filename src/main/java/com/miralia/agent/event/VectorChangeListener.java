package com.miralia.agent.event;

import java.util.EventListener;

/**
	Interface to be implemented by interested parties within the _application_,
	including agents.
*/
public interface VectorChangeListener extends EventListener {
	/** A vector was changed. */
	public void vectorChanged(VectorChangeEvent event);
	/** An element was added to the vector. */
	public void elementAdded(VectorChangeEvent event);
	/** An element was removed from the vector. */
	public void elementRemoved(VectorChangeEvent event);
}
