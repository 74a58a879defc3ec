package com.miralia.agent.event;

/**
	 Interface to be implemented by classes which can register/deregister SpeechListeners.
*/
public interface SpeechEventSource {

	/** Register the specified listener within the object. */
	public void addSpeechListener(SpeechListener listener);

	/** Deregister the specified listener from the object. */
	public void removeSpeechListener(SpeechListener listener);
    
}
