package com.miralia.agent.schedule;

import com.miralia.util.Queue;

import java.io.InterruptedIOException;
import java.util.Hashtable;

/**
 * The ScheduleQueue of the CooperativeManager.
 * It can retrieve a DestinedEvent for a certain Agent and invoke that
 * agent's callback methods.
 * These callback methods are mapped on DestinedEvents according to the
 * given dispatch-hierarchy of events.
 */
public class CooperativeScheduleQueue extends Queue implements Runnable {

  Hashtable         ownerToHierarchyMap;
  IdleEventManager  idleMgm;

  public CooperativeScheduleQueue(IdleEventManager idleMgm, Hashtable ownerToHierarchyMap) {
    this.idleMgm = idleMgm;
    this.ownerToHierarchyMap = ownerToHierarchyMap;
  }

  /**
   * Keep dispatching in this thread.
   */
  public void run() {
    // Never exits. Any Throwable from a listener is printed so the dispatch thread keeps running.
    while (true) {
      try {
        dispatchOnce();
      } catch (Throwable t) {
  t.printStackTrace();
      }
    }
  }

  /**
   * Dispatch once for any object that has an event.
   */
  private void dispatchOnce() {
    // Queued events always take precedence over idle events.
    DestinedEvent event = retrieveEventNow();
    if (event == null) {
      event = idleMgm.nextIdleEvent();
    }
    if (event != null) {
      dispatch(event);
    }
  }

  private void   dispatch(DestinedEvent event) {
    CooperativeAgent agent = (CooperativeAgent) event.getDestinationAgent();
    DispatchHierarchyNode disphiernode;
    DispatchHierarchyRoot root;

    root = (DispatchHierarchyRoot) ownerToHierarchyMap.get(agent);
    // Events for agents that are not scheduled are dropped.
    if (root == null) {
      return;
    } else {
      disphiernode = root.findNode(event.getClass());
      // Events matching only the Object root have no listener and are dropped.
      if ((disphiernode == null) || (disphiernode == root)) {
        return;
      } else {
        ((CooperativeDestinedEventListener) disphiernode.getTarget()).receiveEvent(event);
      }
    }
  }

  /**
   * Retrieve an event from the Queue, waiting a little when there is none, so that the
   * dispatch loop does not spin.
   * @return the first available event, or null if none arrives within 10 ms
   */
  private DestinedEvent     retrieveEventNow() {
    while (true) {
      try {
        // An interrupt retries the retrieval. An InterruptedIOException, or an object that is not
        // a DestinedEvent, counts as no event.
        Object event = retrieve(10L);
        if (event instanceof DestinedEvent) {
          return (DestinedEvent) event;
        } else {
          return null;
        }
      } catch (InterruptedException e) {
        // Causes new try
      } catch (InterruptedIOException e) {
        return null;
      }
    }
  }
}
