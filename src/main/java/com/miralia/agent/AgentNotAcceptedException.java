package com.miralia.agent;

/**
   Parent class of notifications that an agent could not be
   accepted by an agent or agent platform.
   */
public class AgentNotAcceptedException extends Exception {
}
