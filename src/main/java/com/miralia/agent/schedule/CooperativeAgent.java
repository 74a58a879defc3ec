package com.miralia.agent.schedule;

/**
 * Implementations must also implement Agent, or CooperativeManager.scheduleAgent rejects them.
 */
public interface CooperativeAgent extends AgentExecutionModel {

  /**
   * start() is called when the agent is started.
   */
  public void start();

  /**
   * stop() is called by the CooperativeManager when the agent is unscheduled.
   */
  public void stop();

  /*
   * All event handling takes place via the CooperativeManager (class).
   * An agent should call
   * CooperativeManager.addListener(...) and
   * CooperativeManager.requestIdleEvents(...)
   * to specify what objects will have to be dispatched.
   */
}
