package com.miralia.example.agent;

import com.miralia.agent.AgentID;
import com.miralia.toolkit.AutonomousAgentImpl;
import com.miralia.toolkit.Task;

/**
 * The example's agent class. It lives in the agent jar that the build makes and
 * signs, so the platforms can send it, with its jar, to each other.
 */
public class Visitor extends AutonomousAgentImpl
{
	public Visitor(AgentID agentID, Long maxLifeTime, Task task)
	{
		super(agentID, maxLifeTime, task);
	}
}
