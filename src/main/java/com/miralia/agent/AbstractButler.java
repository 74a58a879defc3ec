package com.miralia.agent;

import com.miralia.agent.event.RoomEvent;
import com.miralia.util.Log;
import com.miralia.util.LogTopic;

/**
   An AbstractButler watches over a given Room. When a SocialAgent arrives,
   it is handed to checkIn; departures and notifications are ignored.
   */
public abstract class AbstractButler extends Facent {

  LogTopic debug = Log.topic("Butler");

  public String toString() {
    return new StringBuffer().
      append("Butler:             ").append(getName()).
      toString();
  }

  /**
     When an agent arrives, the butler checks it in. Agents that are not
     SocialAgents are only logged.
     */
  public final void agentArrived(RoomEvent event) {
    // Every room event is taken to carry an Agent. Any other object makes this cast throw
    // ClassCastException.
    Agent agent = (Agent)event.getAgent();
    // Only a SocialAgent offers a proxy that checkIn can message. Other agents are just logged by
    // name.
    if (agent instanceof SocialAgent)
      checkIn(((SocialAgent)agent).getProxy());
    else
      debug.println("Butler did not check in non-SocialAgent " +
		    agent.getID().getName());
  }

  /**
   * Departures and notifications are final no-ops, so subclasses can only change behaviour through
   * checkIn.
   */
  public final void agentDeparted(RoomEvent event) {}

  public final void agentNotification(RoomEvent event) {}

  public AbstractButler(AgentID agentID, RoomView room){
    super(agentID, room);
  }

  public abstract void checkIn(MessageReceiver proxy);

}
