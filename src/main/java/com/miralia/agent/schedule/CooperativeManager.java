/*
 * Keeps a DispatchHierarchyRoot for each cooperatively scheduled agent in a shared Hashtable keyed
 * by the agent, and the presence of a key marks the agent as scheduled. A single daemon thread
 * runs the CooperativeScheduleQueue. That queue takes queued DestinedEvents or idle events and
 * hands each one to the listener registered in the destination agent's hierarchy for the closest
 * class at or above the event's class. The scheduling, kill and move methods keep the map and the
 * IdleEventManager in step with the agent's start and stop calls, while the listener methods edit
 * an agent's hierarchy.
 */
package com.miralia.agent.schedule;

import com.miralia.agent.Agent;
import com.miralia.agent.Location;
import com.miralia.util.LogTopic;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;

/**
 * Manages scheduling and descheduling of CooperativeAgents.
 * Furthermore, the CooperativeManager manages event dispatching/scheduling to
 * such agents.
 */

public class CooperativeManager {
  private static LogTopic debug = new LogTopic("CooperativeManager");

  /**
   * Static fields initialise in text order: the map and idle manager exist before the queue that
   * holds them, and the queue exists before the static block starts its thread.
   */
  private static CooperativeManager                     instance = new CooperativeManager();
  private static Hashtable                              ownerToHierarchyMap = new Hashtable();
  private static IdleEventManager                       idleEventManager = new IdleEventManager();
  private static CooperativeScheduleQueue               scheduleQueue = new CooperativeScheduleQueue(idleEventManager, ownerToHierarchyMap);

  /**
   * The dispatch thread is made in a PrivilegedAction, so that it does not take on the rights of
   * whichever code first used this class.
   */
  static {
    AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        Thread dispatcher = new Thread(scheduleQueue, "CooperativeManager");
        // The thread is a daemon, so the endless dispatch loop does not keep the JVM running.
        dispatcher.setDaemon(true);
        dispatcher.start();
        return null;
      }
    });
  }

  /**
   * Creates an empty dispatch root for the agent, then starts it.
   */
  public static void scheduleAgent(CooperativeAgent agent) throws SecurityException {

    if (!(agent instanceof Agent)) {
      throw new IllegalArgumentException("agent does not implement interface com.miralia.agent.Agent");
    } else if (ownerToHierarchyMap.get(agent) != null) {
      throw new IllegalArgumentException("Agent is already scheduled");
    } else {
      // Set up registration by the agent owner for "DestinedEvents"
      DispatchHierarchyRoot disphierroot = new DispatchHierarchyRoot();
      // The root is stored before start() so that listeners the agent adds inside start() land in
      // this same root.
      ownerToHierarchyMap.put(agent, disphierroot);
      agent.start();
    }
  }

  /**
   * The entry is removed first, which makes the dispatch thread drop further events for the agent
   * because dispatch returns when no root is found. A throwing stop() is printed, and the idle
   * request is still removed.
   */
  public static void unscheduleAgent(CooperativeAgent agent) throws SecurityException {
    if (ownerToHierarchyMap.get(agent) == null) {
      throw new IllegalArgumentException("Agent is not scheduled");
    } else {
      ownerToHierarchyMap.remove(agent);
      try {
        agent.stop();
      } catch (Throwable e) {
        e.printStackTrace();
      }
      idleEventManager.removeIdleEventRequester(agent);
    }
  }

  public static void killAgent(CooperativeAgent agent) {
    if (ownerToHierarchyMap.get(agent) == null) {
      throw new IllegalArgumentException("Agent is not scheduled");
    } else {
      // The KILLED event fires while the agent is still scheduled. The agent is then unscheduled
      // inside doPrivileged, so the removal runs with this class's rights rather than the
      // caller's.
      AgentScheduleManager.genericDieAction(agent);
      AccessController.doPrivileged(new PrivilegedAction() {
        public Object  run() {
          unscheduleAgent(agent);
          return null;
        }
      });
    }
  }

  public static boolean moveAgent(CooperativeAgent agent, Location destination) {
    if (ownerToHierarchyMap.get(agent) == null) {
      throw new IllegalArgumentException("Agent is not scheduled");
    } else {
      // The agent is unscheduled before the move, since a room of this platform schedules the
      // arriving agent again. After a failed move it is scheduled here anew.
  AccessController.doPrivileged(new PrivilegedAction() {
    public Object  run() {
      unscheduleAgent(agent);
      return null;
    }
        });
      // On success the agent stays unscheduled here. On failure scheduleAgent calls start() again,
      // so an agent's start must cope with being called after stop.
      if (AgentScheduleManager.genericMoveAction(agent, destination)) {
        return true;
      }
      scheduleAgent(agent);
      return false;
    }
  }

  public static CooperativeManager     getInstance() {
    return instance;
  }

  /**
   * Does not check that the agent is scheduled; unscheduleAgent removes the request again.
   */
  public static void requestIdleEvents(CooperativeAgent agent, long maxIdleTime) {
    idleEventManager.addIdleEventRequester(agent, maxIdleTime);
  }

  /**
   * Only the destination type is checked, so an event for an agent that is not scheduled is queued
   * and later dropped by the dispatch thread.
   */
  public static void enterEvent(DestinedEvent event) throws IllegalArgumentException, SecurityException {
    if (!(event.getDestinationAgent() instanceof CooperativeAgent)) {
      throw new IllegalArgumentException("Can only accept events destined for a CooperativeAgent");
    } else {
      scheduleQueue.enter(event);
    }
  }

  /**
   * Throws DuplicateNodeException when the agent already has a listener for exactly eventClass;
   * replaceListener overwrites that listener instead.
   */
  public static void addListener(CooperativeAgent agent, CooperativeDestinedEventListener listener, Class eventClass) throws DuplicateNodeException  {

    DispatchHierarchyRoot disphierroot = checkArgsAndReturnValidRoot(agent, listener, eventClass);
    disphierroot.addNode(eventClass, listener);
  }

  public static void replaceListener(CooperativeAgent agent, CooperativeDestinedEventListener listener, Class eventClass) {

    DispatchHierarchyRoot disphierroot = checkArgsAndReturnValidRoot(agent, listener, eventClass);
    disphierroot.replaceNode(eventClass, listener);
  }

  /**
   * Creates a root when none exists. Adding a listener before scheduleAgent therefore registers
   * the agent in the map, and a later scheduleAgent for it throws "already scheduled".
   */
  private static DispatchHierarchyRoot checkArgsAndReturnValidRoot(CooperativeAgent agent, CooperativeDestinedEventListener listener, Class eventClass) {
   if ((agent == null) || (listener == null) || (eventClass == null)) {
      throw new NullPointerException("Parameters must not be null");
    } else if (!DestinedEvent.class.isAssignableFrom(eventClass)) {
      throw new IllegalArgumentException("eventClass must be a subclass of DestinedEvent");
    } else {

      DispatchHierarchyRoot disphierroot = (DispatchHierarchyRoot) ownerToHierarchyMap.get(agent);
      if (disphierroot == null) {
        disphierroot = new DispatchHierarchyRoot();
        ownerToHierarchyMap.put(agent, disphierroot);
      }
      return disphierroot;
    }
  }

  /**
   * findNode returns the deepest registered class at or above eventClass, or the Object root when
   * nothing more specific matches, and the root carries no listener. For example, with a listener
   * for event class A, asking about a subclass B of A gives true, because B's events go to A's
   * listener.
   */
  public static boolean hasListener(CooperativeAgent agent, Class eventClass) {
    DispatchHierarchyRoot disproot = (DispatchHierarchyRoot) ownerToHierarchyMap.get(agent);
    if (disproot == null) {
      throw new IllegalArgumentException("Agent isn't scheduled/registered");
    } else {
      DispatchHierarchyNode disphiernode = disproot.findNode(eventClass);
      if ((disphiernode == null) || (disphiernode == disproot)) {
        return false;
      } else {
        return true;
      }
    }
  }

  /**
   * Unlike addListener, this does not create a root; for an agent with no root it does nothing.
   */
  public static void removeListener(CooperativeAgent agent, Class eventClass) {

    if ((agent == null) || (eventClass == null)) {
      throw new NullPointerException("Parameters must not be null");
    } else if (!DestinedEvent.class.isAssignableFrom(eventClass)) {
      throw new IllegalArgumentException("eventClass must be a subclass of DestinedEvent");
    } else {
      DispatchHierarchyRoot disphierroot = (DispatchHierarchyRoot) ownerToHierarchyMap.get(agent);
        if (disphierroot != null) {
        disphierroot.removeNode(eventClass);
      }
    }
  }

  protected CooperativeManager() {
  }

}
