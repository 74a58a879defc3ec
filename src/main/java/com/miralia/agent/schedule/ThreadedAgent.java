package com.miralia.agent.schedule;

/**
 * An agent driven by its own flow of control, which calls runAgent again and again until it stops.
 */
public interface ThreadedAgent extends com.miralia.agent.schedule.AgentExecutionModel{
    
    /** 
     * The operation that should be performed by the agent on each 
     * iteration of the agent's execution.
     */
    public void runAgent();
        
    
}
