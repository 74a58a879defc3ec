package com.miralia.agent;

import com.miralia.agent.schedule.CooperativeAgent;
import com.miralia.agent.schedule.CooperativeManager;
import com.miralia.agent.schedule.event.MessageEvent;
import com.miralia.util.LogTopic;

/**
   A visiting agent whose dying, moving and message handling are passed
   on to the CooperativeManager.
   */
public abstract class CooperativeVisitingAgent extends VisitingAgentBase
					       implements CooperativeAgent{
  private static LogTopic debug = new LogTopic("CooperativeVisitingAgent");


  /**
   Constructs a CooperativeVisitingAgent without an AgentID.
  */
  protected CooperativeVisitingAgent(long span){
    super(span);
  }

  /**
   Constructs a CooperativeVisitingAgent.
  */
  public CooperativeVisitingAgent(AgentID id, long span){
    super(id,span);
  }//constructor

  /**
   * Dying and moving are final and always go through the CooperativeManager, so subclasses cannot
   * bypass it.
   */
  final public void die(){
    CooperativeManager.killAgent(this);
  }

  final public void moveTo(Location newLocation){
    CooperativeManager.moveAgent(this,newLocation);
  }

  /**
     Overrides the default message receiving so that it now enters a new
     MessageEvent.
  */
  public void receive(Message msg) {
    // Messages are not stored in this agent. Each is wrapped in a MessageEvent and handed to the
    // CooperativeManager.
    CooperativeManager.enterEvent(new MessageEvent(this,msg));
  }

  //abstract methods

  abstract public void stop();

  abstract public void start();

  abstract public void requestMove() throws Refusal;

}//CooperativeVisitingAgent
