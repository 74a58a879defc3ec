package com.miralia.agent.event;

import java.util.EventListener;

/**
 The speech event listener interface.
 Interface to be implemented by interested parties within the application (including agents),
which whish to receive notifications about all events emitted by the speech layer.
*/
public interface SpeechListener extends EventListener {
	/**
		A string message has just arrived.
	*/
	public void messageSpoken(SpeechEvent event);
    
}
