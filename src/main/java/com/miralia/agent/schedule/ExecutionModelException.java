package com.miralia.agent.schedule;

/**
 * An ExecutionModelException thrown by the AgentScheduleManager.
 */
public class ExecutionModelException extends RuntimeException {

  /**
   * Unchecked, so scheduleAgent(Agent) can call the model-specific overload without declaring it.
   */
  public ExecutionModelException(String s) {
    super(s);
  }

  public ExecutionModelException() {
    super();
  }
}
