package com.miralia.agent.schedule;

/**
 * This interface has to be implemented by agents or objects of agents
 * that want to be able to receive DestinedEvents.
 * An Agent has to register itself with the CooperativeManager via
 * the corresponding interface.
 */

public interface CooperativeDestinedEventListener {

  /**
   * When events, destined for an agent of type receiver, are retrieved
   * receiveEvent will be called. It is the responsibility of the implementing
   * class to determine if for his object something has to happen.
   * @param de it is guaranteed that de is an instance of type receiver.
   */
  public void receiveEvent(DestinedEvent de);
}
