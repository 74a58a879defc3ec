package com.miralia.agent.schedule;

/**
 * Every execution model inherits from this interface.
 * ThreadedAgent and CooperativeAgent are two variants.
 * Concrete agents must inherit from ThreadedAgent XOR CooperativeAgent XOR Runnable.
 */
public interface AgentExecutionModel { }
