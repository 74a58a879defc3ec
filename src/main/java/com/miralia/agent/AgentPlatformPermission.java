package com.miralia.agent;

import java.security.BasicPermission;

/**
   Security permission which tells if an application is
   allowed to use the agent platform's objects.
   */
public final class AgentPlatformPermission extends BasicPermission {

  public AgentPlatformPermission(String name) {
    super(name);
  }
  /**
   * BasicPermission does not use the actions string; only the name counts.
   */
  public AgentPlatformPermission(String name, String actions) {
    super(name,actions);
  }

}
