package com.miralia.agent;

/**
 * The agent the store tests keep. StoreTestSupport packs this class alone into a jar, so it is
 * loaded by a JarClassLoader; each run of runAgent is reported to StoreTestSupport.
 */
public class StoreTestAgent extends VisitingAgent
{
	/** Makes an agent with the given id that lives until it is told to die. */
	public StoreTestAgent(AgentID id)
	{
		super(id, 0);
	}

	/** Reports the run and waits a little. */
	protected void runAgent()
	{
		StoreTestSupport.ran(this);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			die();
		}
	}

	/** This agent does not move. */
	public void requestMove() throws Refusal
	{
		throw new Refusal("StoreTestAgent stays");
	}
}
