/*
 * Checks that a PersistentRoom saves the agents it holds when its platform exits, and that a room
 * of the same name and port on a fresh platform brings them back running. The agents come from
 * StoreTestSupport, which loads their class from a jar. Both platforms use port 20501.
 */
package com.miralia.agent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Enumeration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PersistentRoom keeps the agents in it across a restart of the program.
 */
public class PersistentRoomTest
{
	@Test
	public void agentsStayingAtExitComeBackRunningInTheNextRoomOfThatNameAndPort(@TempDir File home) throws Exception
	{
		// Points user.home at an empty temporary folder, so nothing saved by an earlier run is
		// found.
		StoreTestSupport.setHome(home);
		OwnerID owner = StoreTestSupport.newOwner("keeper");
		Agent staying = StoreTestSupport.newAgent(owner, "staying");
		Agent leaving = StoreTestSupport.newAgent(owner, "leaving");
		Platform first = new Platform("PersistentRoomTest", false, new int[] {20501});
		PersistentRoom room = new PersistentRoom("Keep", first, false, true, false);
		first.addRoom(room);
		room.getTransporter().accept(staying);
		room.getTransporter().accept(leaving);
		assertTrue(StoreTestSupport.awaitRunning(leaving));
		leaving.die();
		// Polls up to 500 × 20 ms, ten seconds in all, for the dead agent to leave, so only the
		// staying agent is present at exit.
		for (int i = 0; i < 500 && room.getNumAgents() > 1; i++)
			Thread.sleep(20);
		// A change made just before exit must show in the revived copy, so the save has to happen
		// at doBeforeExit.
		staying.getAgentID().setName("saved at exit");
		first.doBeforeExit();

		Platform next = new Platform("PersistentRoomTest", false, new int[] {20501});
		PersistentRoom again = new PersistentRoom("Keep", next, false, true, false);
		Enumeration back = again.getAgents();
		Agent revived = (Agent) back.nextElement();
		// Exactly one agent comes back, because leaving was gone before the save.
		assertFalse(back.hasMoreElements());
		try {
			assertEquals(staying, revived);
			// The revived agent is equal to the original yet a distinct object: it was read back,
			// not handed over.
			assertNotSame(staying, revived);
			assertEquals("saved at exit", revived.getAgentID().getName());
			assertTrue(StoreTestSupport.awaitRunning(revived));
		} finally {
			// Both are told to die so that their threads do not outlive the test.
			staying.die();
			revived.die();
		}
	}
}
