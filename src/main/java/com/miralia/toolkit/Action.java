package com.miralia.toolkit;

/**
 * Actions represent the subset of the primitive actions of
 * an agent that are supported by the toolkit
 * An action can be enqueued by an agent (using enqueueAction)
 * and later executed by the agent 
 */
public interface Action {

    //empty interface
}
