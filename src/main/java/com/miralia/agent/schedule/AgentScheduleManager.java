/*
 * Routes an arriving agent to a scheduler based on the interfaces its class declares. A single
 * AgentExecutionModel sub-interface sends it to ThreadedManager or CooperativeManager, a plain
 * Runnable goes to the ThreadPool, and anything else is refused. The package-private helpers give
 * those managers shared steps for dying and moving. Each helper fires AgentEvents through the
 * agent itself when it is an AgentEventSource, and catches exceptions from agent callbacks so the
 * event sequence still completes.
 */
package com.miralia.agent.schedule;

import com.miralia.agent.Agent;
import com.miralia.agent.Location;
import com.miralia.agent.MobileAgent;
import com.miralia.agent.RoomView;
import com.miralia.agent.event.AgentEvent;
import com.miralia.agent.event.AgentEventSource;
import com.miralia.util.LogTopic;
import com.miralia.util.ThreadPool;

/**
 * Used to schedule Agents that arrive in the room.
 */
public class AgentScheduleManager {

    private static LogTopic debug = new LogTopic("AgentScheduleManager");
    /**
     * Schedule an agent appropriately by it's ExecutionModel.
     * Each agent can only implement one ExecutionModel interface.
     * It can only be handled when it implements a known ExecutionModel or it
     * implements java.lang.Runnable
     */
    public static void scheduleAgent(Agent agent) {
	// An agent that is both an execution model and Runnable takes the execution-model route;
	// Runnable is only the fallback.
	if (agent instanceof AgentExecutionModel) {
	    scheduleAgent((AgentExecutionModel) agent);
	} else if (agent instanceof Runnable) {
	    ThreadPool.getInstance().schedule((Runnable) agent);
	} else {
	    throw new IllegalArgumentException("Cannot schedule an agent that has no ExecutionModel nor implements Runnable");
	}
    }

    /**
     * Schedule an agent appropriately by it's execution model.
     */
    public static void scheduleAgent(AgentExecutionModel agent) throws ExecutionModelException {
	// This check runs before the type tests, so an agent declaring both ThreadedAgent and
	// CooperativeAgent is refused rather than silently taken as threaded.
	if (!checkNoDoubleImplementation(agent,AgentExecutionModel.class)) {
	    throw new ExecutionModelException("AgentScheduleManager only supports agents that implement one, not more than one, ExecutionModel");
	}

	if (agent instanceof ThreadedAgent) {
	    ThreadedManager.scheduleAgent((ThreadedAgent) agent);
	} else if (agent instanceof CooperativeAgent) {
	    CooperativeManager.scheduleAgent((CooperativeAgent) agent);
	} else if (implementsExactly(agent, AgentExecutionModel.class)) {
	    throw new ExecutionModelException("Agent implements only base interface ExecutionModel but must implement a sub-interface of it.");
	} else {
	    throw new ExecutionModelException("Agent implements an unknown execution model: " + getFirstSubInterfaceName(agent, AgentExecutionModel.class));
	}
    }

    /**
     * Returns the name of the first directly declared interface that extends baseInt, or null if
     * there is none; it is used only to name the model in the error text.
     */
    private static String getFirstSubInterfaceName(Object agent, Class baseInt) {
	Class[] interfaces = agent.getClass().getInterfaces();

	for (int i=0; i < interfaces.length; i++) {
	    if (baseInt.isAssignableFrom(interfaces[i])) {
		return interfaces[i].getName();
	    }
	}
	return null;
    }
                                  

    private static boolean implementsExactly(Object agent, Class baseInt) {
	Class[] interfaces = agent.getClass().getInterfaces();

	for (int i=0; i < interfaces.length; i++) {
	    if (interfaces[i].equals(baseInt)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Counts only interfaces declared by the agent's own class, not those of its superclasses, and
     * stops after a second match; zero or one match gives true.
     */
    private static boolean checkNoDoubleImplementation(Object agent, Class baseInt) {
	Class[] interfaces = agent.getClass().getInterfaces();
	int impls = 0;
                                                                                                                              
	for (int i=0; (i < interfaces.length) && (impls <= 1); i++) {
	    if (baseInt.isAssignableFrom(interfaces[i])) {
		impls++;
	    }
	}

	return !(impls > 1);
    }

    /**
     * fireAgentEvent() should fire any event to other (privileged) agents in the room.
     */
    static void fireAgentEvent(AgentEvent agEvt) {
	// Agents that are not event sources are skipped, so firing an event does nothing for a plain
	// agent.
	if (agEvt.getAgent() instanceof AgentEventSource) {
	    ((AgentEventSource) agEvt.getAgent()).fireAgentEvent(agEvt);
	}
    }

    /*
     *  Lets the agent prepare for dying and fires the dying event.
     */
    static void genericDieAction(AgentExecutionModel agent) {
        // A failure in doBeforeDying is printed and swallowed so that the KILLED event is still
        // fired.
        try {
            ((Agent) agent).doBeforeDying();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        fireAgentEvent(new AgentEvent(agent, AgentEvent.KILLED));
    }

    /**
     * Perform the generic guarded move action.
     * @param agent the agent to move
     * @param destination the destination to move the agent to
     */
    static boolean genericMoveAction(AgentExecutionModel agent, Location destination) {

        debug.println("GenericMoveAction was called");

	// This is fired before the mobility check, so even a non-mobile agent produces
	// IS_TRYING_TO_LEAVE followed by DEPARTURE_FAILED.
	fireAgentEvent(new AgentEvent(agent, AgentEvent.IS_TRYING_TO_LEAVE));
	RoomView currentRoom = null;

	try {
	    if (!(agent instanceof MobileAgent)) {
		throw new IllegalArgumentException("Trying to move a non-mobile agent");
	    }
	    // The room is captured before the send so that the agent can be handed back to it if the
	    // transport fails.
	    currentRoom = ((MobileAgent) agent).getCurrentRoom();
	    try {
		((MobileAgent) agent).doBeforeMove();
	    } catch (Throwable e) {
		e.printStackTrace();
	    }

	    // A failure in doBeforeMove does not stop the move; only an exception from getting the
	    // transporter or from the send takes the failure path.
	    debug.println("Calling transporter..");
	    ((MobileAgent) agent).getTransporter().send((MobileAgent) agent, destination);
	    fireAgentEvent(new AgentEvent(agent, AgentEvent.DEPARTURE_SUCCESFUL));
	    return true;
	} catch (Throwable e) {
	    e.printStackTrace();
	    fireAgentEvent(new AgentEvent(agent, AgentEvent.DEPARTURE_FAILED));
	    // handleFailedMove runs only when getCurrentRoom had already returned a non-null room
	    // before the failure.
	    if ((currentRoom != null) && (agent instanceof MobileAgent)) {
		try {
		    ((MobileAgent) agent).handleFailedMove(currentRoom);
		} catch (Throwable e2) {
		    e2.printStackTrace();
		}
	    }
	    // false tells the caller the agent is still here; CooperativeManager then schedules it
	    // again.
	    return false;
	}
    }


}
