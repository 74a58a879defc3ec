package com.miralia.agent.schedule;

import com.miralia.agent.Agent;
import com.miralia.agent.AgentPlatformPermission;
import com.miralia.agent.Location;
import com.miralia.agent.event.AgentEvent;
import com.miralia.util.LogTopic;
import com.miralia.util.ThreadPool;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;

/**
 * Static registry that maps each scheduled agent to the FlowOfControlBase that runs it.
 */
public class ThreadedManager {
    
    private static LogTopic debug = new LogTopic("ThreadedManager");
    protected static AgentPlatformPermission platformPermission = new AgentPlatformPermission("general");
    

    
    private static ThreadedManager instance = new ThreadedManager();
    
    /**
     * Keyed by the agent itself, so lookups depend on the agent's equals and hashCode.
     */
    private static Hashtable agentToFOCBaseMap = new Hashtable();
    
    /**
     * Schedules an agent.  Throws a SecurityException if the
     * caller requires the  AgentPlatformPermission, but does 
     * not have the permission.  Throws an IllegalArgumentException
     * if the agent is null or the agent is already scheduled.
     *
     * @param agent the agent to add to the agent schedule
     * @exception SecurityException if the calling code doesn't have the proper permissions
     * @exception IllegalArgumentException if the agent is null or the agent is already scheduled.
     */
    public static void scheduleAgent(ThreadedAgent agent) throws SecurityException, IllegalArgumentException {
        
        // The permission is checked before any state is read or changed.
        AccessController.checkPermission(platformPermission);
        // The parameter is typed ThreadedAgent, but the agent must also implement Agent.
        if(!(agent instanceof Agent))
            throw new IllegalArgumentException("agent does not implement interface com.miralia.agent.Agent");
        if(agentToFOCBaseMap.get(agent) != null)
            throw new IllegalArgumentException("Agent is already scheduled");
        
        FlowOfControlBase flow = new FlowOfControlBase(agent);
        // The agent is registered before the flow starts, so lookups made from the running flow
        // find it. Otherwise mustStop would return true.
        agentToFOCBaseMap.put(agent, flow);
        flow.start();
        
    }

    /**
     * Called by FlowOfControlBase to do the final strokes in
     * unscheduling an agent.  Throws a SecurityException if the
     * caller requires the  AgentPlatformPermission, but does 
     * not have the permission.  Throws an IllegalArgumentException
     * if the agent is not scheduled.  Throws an IllegalStateException
     * if the agent can not be unscheduled.
     *
     * <p>WARNING: Only to be used by FlowOfControlBase internally <b>never</b>
     * by agents or anywhere else! To stop agents, always use one of the
     * requestDeath or requestMove methods.
     *
     * @param agent the agent to remove from the agent schedule
     * @exception SecurityException if the calling code doesn't have the proper permissions
     * @exception IllegalArgumentException if the agent is not scheduled.
     * @exception IllegalStateException if the agent can not be unscheduled.
     * 
     * @see #requestAgentMove(ThreadedAgent, Location)
     */
    public static void unscheduleAgent(ThreadedAgent agent) throws SecurityException, IllegalArgumentException, IllegalStateException {
        debug.println("Unscheduling agent " + agent);

        
        AccessController.checkPermission(platformPermission);
        
        FlowOfControlBase flow = (FlowOfControlBase)agentToFOCBaseMap.get(agent);
        if(flow == null)
            throw new IllegalArgumentException("Agent is not scheduled");
        // The entry may only go once the flow's loop has ended, which is when isAlive turns false.
        if(flow.isAlive())
            throw new IllegalStateException("Agent is not dead yet, first call requestAgentDeath.\n" +
                        "Normally, unscheduleAgent is only called from ThreadedManager.FlowOfControlBase");
        agentToFOCBaseMap.remove(agent);
    }
    
    
    
    /**
     * Request an agent death.  The request is handled by the
     * agent's flow of control once its current step is done.
     * If the agent is not scheduled by the platform the call
     * is ignored.
     *
     * @param agent the agent that should die
     */
    public static void requestAgentDeath(ThreadedAgent agent) {
        
        // Agents that are not registered are ignored silently.
        FlowOfControlBase flow = (FlowOfControlBase)agentToFOCBaseMap.get(agent);
        
        if(flow == null)
            return;
        flow.requestDeath();        
        
        
    }

    /**
     * Request an agent to move.  The request is handled by the
     * agent's flow of control once its current step is done.
     *
     * <p>If the agent is not scheduled by the platform
     * the call is ignored.
     *
     * @param agent the agent that should move
     * @param destination the destination of the agent
     */
    public static void requestAgentMove(ThreadedAgent agent, Location destination) {

        debug.println("requestAgentMove called");
        FlowOfControlBase flow = (FlowOfControlBase)agentToFOCBaseMap.get(agent);
        
        if(flow == null) {
            debug.println("requestAgentMove: agent not registered");
            return;
        }
        debug.println("requestAgentMove: passing-on request");
        flow.requestMove(destination);
    }

    
    
    /**
     * Checks if an agent is requested to stop. If the agent is not scheduled (any
     * longer) by the platform the call is ignored and always returns true.
     * 
     * @param agent
     * @return true if a move or death of the agent has already been requested
     */
    public static boolean mustStop(ThreadedAgent agent) {
        // An agent that is no longer registered gets true, so any loop that polls mustStop ends
        // after its flow is gone.
        FlowOfControlBase flow = (FlowOfControlBase)agentToFOCBaseMap.get(agent);
        if (flow == null) {
            return true;
        }
        return flow.mustStop();
    }
        
    
    
    
    /**
     * Calls runAgent repeatedly on a pool thread. Between steps it acts on a pending move or death
     * request.
     */
    static class FlowOfControlBase implements Runnable {

        private static final int LIVE = 0;
        private static final int MOVE = 1;
        private static final int DIE = 2;
        
        ThreadedAgent agent;
        private boolean isAlive = true;
        /**
         * LIVE, MOVE or DIE. Only a request made while LIVE is accepted, so the first request wins
         * until a failed move resets it. Volatile, since other threads make the requests that the
         * running loop reads.
         */
        private transient volatile int actionType = LIVE;
        private transient Location moveActionDestination;
        
        public void start() {
            ThreadPool.getInstance().schedule(this);
        }
        
        /**
         * The stack walk stops at this frame, so checks such as the one in unscheduleAgent are
         * judged against this class. Frames of agent code called below still count.
         */
        public void run() {
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    runPrivileged();
                    return null;
                }
            });
        }
        
        public void runPrivileged() {
            while(isAlive) {
                try { 
                    // A StopAgentThreadException ends the current step without a report. Any other
                    // throwable is reported as an agent event, and the loop goes on.
                    agent.runAgent();
                } catch(StopAgentThreadException e) {
                    
                } catch(Throwable e) {
                    doExceptionInAgent(e);
                }
                
                // Requests take effect only between steps, never in the middle of runAgent.
                if(actionType != LIVE)
                    try {
                        doAction();
                    } catch(Throwable e) {
                        // If the action throws, isAlive stays true and actionType keeps its value,
                        // so the action is tried again after the next step.
                        e.printStackTrace();
                        doExceptionInAgent(e);
                    }
            }
            
            //agent is dead, it seems; after a move its entry is gone already
            if(agentToFOCBaseMap.get(agent) == this)
                unscheduleAgent(agent);           
        }
        
        public boolean mustStop() {
            return actionType!=LIVE;
        }
        
        public boolean isAlive() {
            return isAlive;
        }
        
        /**
         * Returns false and changes nothing if a move or death is already pending.
         */
        public synchronized boolean requestDeath() {
            if(actionType!=LIVE)
                return false;
            
            actionType = DIE;
            
            return true;
        }
        
        public synchronized boolean requestMove(Location destination) {
            if(actionType!=LIVE)
                return false;
            
            moveActionDestination = destination;
            actionType = MOVE;
            
            debug.println("Agent " + agent + " was told to move to " + destination);
            
            return true;
        }
        
        /**
         * A failed move goes back to LIVE, so the agent keeps running and can accept new requests.
         * A successful move or a death ends the loop.
         */
        private void doAction() {
            switch(actionType) {
                case MOVE:
                    // A room of this platform schedules the arriving agent again, so its entry
                    // must be gone before the move.
                    agentToFOCBaseMap.remove(agent);
                    if(AgentScheduleManager.genericMoveAction(agent, moveActionDestination)) {
                        //really moved
                        isAlive = false;
                    } else {
                        agentToFOCBaseMap.put(agent, this);
                        actionType = LIVE;
                    }
                    break;
                case DIE:
                    AgentScheduleManager.genericDieAction(agent);
                    isAlive = false;
                    break;
            }
        }
        
        private void doExceptionInAgent(Throwable e) {
                AgentScheduleManager.fireAgentEvent(new AgentEvent(agent, AgentEvent.EXCEPTION, e));
        }
        
        FlowOfControlBase(ThreadedAgent agent) {
            this.agent = agent;
        }
    }
    
    

    
    /**
     * Thrown from inside a step to abandon it quietly. The constructors are package-private, so
     * only code in this package can create it.
     */
    public static class StopAgentThreadException extends RuntimeException {
        StopAgentThreadException() {
            super();
        }
        StopAgentThreadException(String reason) {
            super(reason);
        }
    }

  
    
}
