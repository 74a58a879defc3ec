package com.miralia.toolkit;

import com.miralia.agent.MobileAgent;
import com.miralia.agent.SocialAgent;

import java.beans.PropertyChangeListener;

/**
 * an autonomous agent can be given a task, for example one derived from
 * the abstract class AbstractTask
 */
public interface AutonomousAgent extends MobileAgent, SocialAgent{

    
    // BEAN PATTERN 
    //
    // AN AUTONOMOUS AGENT IS A BEAN
	//
	// it can fire events when its internal state is changed. 
	// Listeners can register/unregister from being 
	// notified for the changes using the following
	// two methods
	//

    /**
     * add a PropertyChangeListener. 
     * 
     * The same listener object may be added 
     * more than once, and will be called as many times 
     * as it is added.
     * If 'listener' is null, no exception is thrown 
     * and no action is taken.
     *
     * @param p the listener to be added
     * 
     */
	public void addPropertyChangeListener(PropertyChangeListener p);
    
    /**
     * remove a PropertyChangeListener.
     * 
     * If the listener was added more than once to the same event 
     * source, it will be notified one less time after being removed.
     *
     * @param p the listener to be removed
     * 
     */
	public void removePropertyChangeListener(PropertyChangeListener p);

    
  
}
