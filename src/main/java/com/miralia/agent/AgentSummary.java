/*
 * Copies an agent's identifying strings once, at construction, so the summary can be serialized
 * without the agent itself. Equality and hashing depend only on the unique ID, and the listener
 * and event methods do nothing.
 */
package com.miralia.agent;

import com.miralia.agent.event.AgentEvent;
import com.miralia.agent.event.AgentEventSource;
import com.miralia.agent.event.AgentListener;

import java.io.Serializable;

/**
   A class for keeping a summary of information about a mobile agent in
   a serializable format. Its fields cannot be changed after construction.
   */
public class AgentSummary implements Serializable, AgentEventSource {
  private String agentID;
  private String uniqueID;
  private String agentName;
  private String ownerID;
  private String ownerName;


  public String getAgentID() {
    return agentID;
  }

  public String getUniqueID() {
    return uniqueID;
  }

  public String getAgentName() {
    return agentName;
  }

  public String getOwnerID() {
    return ownerID;
  }

  public String getOwnerName() {
    return ownerName;
  }


  /**
   * Registers nothing, so listeners never receive events from a summary.
   */
  public void addAgentListener(AgentListener l) {
  }


  public void removeAgentListener(AgentListener l) {
  }


  public void fireAgentEvent(AgentEvent e) {
  }


  /**
     The comparison is based on the Unique ID of the agent.
   */
  public boolean equals(Object obj) {
    // Comparing classes exactly means an instance of a subclass never equals a plain AgentSummary.
    if (obj != null && getClass() == obj.getClass()) {
      AgentSummary summary = (AgentSummary)obj;
      return uniqueID.equals(summary.getUniqueID());
    } else {
      return false;
    }
  }


  /**
   * Agrees with equals because both use only uniqueID, which must be non-null.
   */
  public int hashCode() {
    return uniqueID.hashCode();
  }


  public AgentSummary(String agentID,
		      String uniqueID,
		      String agentName,
		      String ownerID,
		      String ownerName) {
    this.agentID = agentID;
    this.uniqueID = uniqueID;
    this.agentName = agentName;
    this.ownerID = ownerID;
    this.ownerName = ownerName;
  }


  public AgentSummary(Agent agent) {
    AgentID aID = agent.getAgentID();
    OwnerID oID = agent.getOwnerID();

    // Holds only the UID's text, while uniqueID joins that UID with the owner's unique ID as
    // IDnumber.ownerUniqueID.
    agentID = aID.getIDnumber().toString();
    uniqueID = aID.getUniqueID();
    agentName = aID.getName();
    ownerID = oID.getUniqueID();
    ownerName = oID.getName();
  }

}
