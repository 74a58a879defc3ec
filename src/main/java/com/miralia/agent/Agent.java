package com.miralia.agent;

import java.io.Serializable;

/**
   Agent is the base interface defining general Agent behaviour for all agents.
   */
public interface Agent extends Individual, Cloneable, Serializable {

  /**
     Create an independent copy of this Agent.
   */
  Object clone() throws CloneNotSupportedException;

  AgentID getAgentID();

  OwnerID getOwnerID();

 /**
    This method may only be called once.
   */
  void setAgentID(AgentID agentID);

  /**
     Causes this agent to commit suicide.
   */
  void die();

  /**
    The method to call after the default constructor has been called and after
    the object is first moved to an agentplatform.
   */
  void initializeAfterCreation(RoomView room);

  /**
    After deserialisation all transient objects will be null. Recreation of
    these object takes place in this method.
   */
  void initializeAfterSerialization(RoomView room);

   /**
    * Hook for last work before the agent dies. Facent gives it an empty body, and Facent.die
    * itself does nothing.
    */
   void doBeforeDying();
}
