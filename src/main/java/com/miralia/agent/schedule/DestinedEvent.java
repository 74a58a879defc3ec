package com.miralia.agent.schedule;

import com.miralia.agent.AgentPlatformPermission;

import java.security.AccessController;

/**
 * This is the default event for the CooperativeManager.
 * Every new event for the CooperativeManager should be derived from this one.
 */
public class DestinedEvent {

  /**
   * Permission required to change the destination of an event.
   */
  protected static AgentPlatformPermission      platformPermission = new AgentPlatformPermission("general");
  protected Object                              destinationAgent;

  public   Object       getDestinationAgent() {
    return destinationAgent;
  }

  /**
   * Changing the destination requires the "general" AgentPlatformPermission. The constructor sets
   * it without any check.
   */
  public void     setDestinationAgent(Object newDestination) throws SecurityException {
    AccessController.checkPermission(platformPermission);
    destinationAgent = newDestination;
  }

  public DestinedEvent(Object destinationAgent) {
    this.destinationAgent = destinationAgent;
  }
}
