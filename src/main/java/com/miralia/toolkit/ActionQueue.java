package com.miralia.toolkit;

/**
 * An action queue holds actions to be executed by an agent
 */
public interface ActionQueue {

    /**
     * The queue keeps actions in order; the agent runs them after reason() returns.
     */
    public void enqueueAction(Action a);
    public Action getNextAction();
    public void emptyQueue();
    public boolean isEmpty();
    public Object clone() throws CloneNotSupportedException ;
}
