package com.miralia.agent;

/**
 * Allows social types to be declared as MessageReceiver and Agent,
 * rather than VisitingAgent.
 */

public interface SocialAgent extends MessageReceiver, Agent {
}
