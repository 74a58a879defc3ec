package com.miralia.toolkit;

import com.miralia.util.Queue;

/**
 * Implementation of an ActionQueue
 * using the standard Queue class
 */
class ActionQueueImpl extends Queue implements ActionQueue {
    
    protected static final String NAME = "ActionQueue";
    protected static final int INITIAL_SIZE = 5;

    // true if no action can be retrieved
    public boolean isEmpty() {
        // Counts only items that can be retrieved now.
        return (getRetrievable() == 0);
    }
    
    // get the next action to execute
    // if the queue is empty, wait up to 50 ms
    // and return null on timeout
    public Action getNextAction() {
        Action a = null;
        try {
            // Waits at most 50 ms; a timeout or any other failure gives null, which the agent's
            // act loop matches to no action type and skips.
            a = (Action)retrieve(50L); 
        }
        catch (Exception e) {
            System.err.println("get next action timed out");
        }
        return a;
    }

    public void enqueueAction(Action a) {
        this.enter(a);
    }
    
    public void emptyQueue() {
        while (!isEmpty()) {
            try {
                // A zero wait is enough here because the loop only retrieves while items remain.
                retrieve(0L);
            }
            catch (Exception e) {
                //nothing: if it's not empty then
                //retrieve does not fail
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }	
    
    
    public ActionQueueImpl() {
        // INITIAL_SIZE is only the starting capacity passed to Queue.
        super(INITIAL_SIZE, NAME);
    }
    
    
}
