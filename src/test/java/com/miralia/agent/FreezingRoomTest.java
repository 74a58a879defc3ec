/*
 * Tests FreezingRoom with the user's home moved to a JUnit temporary folder. freezingJob runs one
 * shared scenario on a room and returns the summaries left, so other tests can run it on their own
 * rooms. listed reads a room's contents from the notifications that a new listener receives. The
 * first test also checks the default repository folder; the second checks that a folder given to
 * the constructor receives the stored agents.
 */
package com.miralia.agent;

import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.classmanager.JarFileId;
import com.miralia.agent.classmanager.JarFileManager;
import com.miralia.agent.event.RoomEvent;
import com.miralia.agent.event.RoomListener;
import com.miralia.agent.net.stream.TATPDataInputStream;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FreezingRoom over its FileRepository in the user's Miralia folder.
 */
public class FreezingRoomTest
{
	@Test
	public void keepsListsReturnsAndRemovesAgentsInTheMiraliaFolder(@TempDir File home) throws Exception
	{
		StoreTestSupport.setHome(home);
		Platform platform = new Platform("FreezingRoomTest", false, new int[] {20500});
		// A null folder makes the room keep agents in its default repository under the versioned
		// Miralia folder, as the check below shows.
		FreezingRoom room = new FreezingRoom(platform, (File) null);
		platform.addRoom(room);

		freezingJob(platform, room);
		assertTrue(new File(home, "miralia/" + UniverseConstants.getInstance().getVersion()
			+ "/FreezingRoomRepository/stored-agents").isDirectory());
	}

	@Test
	public void keepsAgentsInTheFolderItIsGiven(@TempDir File home, @TempDir File folder) throws Exception
	{
		StoreTestSupport.setHome(home);
		Platform platform = new Platform("FreezingRoomFolderTest", false, new int[] {20500});
		FreezingRoom room = new FreezingRoom(platform, folder);
		platform.addRoom(room);

		room.getTransporter().accept(StoreTestSupport.newAgent(StoreTestSupport.newOwner("carol"), "c1"));
		// One accepted agent is expected to give exactly one entry in stored-agents.
		assertEquals(1, new File(folder, "stored-agents").list().length);
	}

	/**
	 * The freezing room's job on the given room: it keeps the agents that arrive, lists them,
	 * gives an owner's agents back (as the network's request-agents command asks the platform)
	 * and removes the agents that arrived before a date. Gives the summaries of the agents left.
	 */
	public static Set freezingJob(Platform platform, FreezingRoom room) throws Exception
	{
		OwnerID alice = StoreTestSupport.newOwner("alice");
		OwnerID bob = StoreTestSupport.newOwner("bob");
		Agent a1 = StoreTestSupport.newAgent(alice, "a1");
		Agent a2 = StoreTestSupport.newAgent(alice, "a2");
		Agent b1 = StoreTestSupport.newAgent(bob, "b1");
		Agent b2 = StoreTestSupport.newAgent(bob, "b2");
		// Departure events carry AgentSummary objects, not agents, as the final comparison with
		// summaries shows.
		final Set departed = new HashSet();
		room.addRoomListener(new RoomListener() {
			public void agentArrived(RoomEvent e) {}
			public void agentDeparted(RoomEvent e) { departed.add(e.getAgent()); }
			public void agentNotification(RoomEvent e) {}
		});

		room.getTransporter().accept(a1);
		room.getTransporter().accept(a2);
		room.getTransporter().accept(b1);
		// The pauses put a1, a2 and b1 strictly before cut and b2 strictly after it, even where
		// the clock is coarse.
		Thread.sleep(5);
		Date cut = new Date();
		Thread.sleep(5);
		room.getTransporter().accept(b2);
		assertEquals(summaries(a1, a2, b1, b2), listed(room));

		// The result is flat, with three entries per agent: the jar id, the AgentSummary and the
		// serialized agent. Alice's two agents therefore give six entries.
		Vector delivered = platform.handleRequestAgents(room.getLocation(), alice);
		assertEquals(6, delivered.size());
		Set returned = new HashSet();
		for (int i = 0; i < delivered.size(); i += 3) {
			JarFileId jar = (JarFileId) delivered.get(i);
			// Each agent is read back with the class loader of its own jar.
			Object agent = TATPDataInputStream.fromSerialized((byte[]) delivered.get(i + 2),
				JarFileManager.getSystemJarFileManager().getClassLoader(jar));
			assertEquals(delivered.get(i + 1), new AgentSummary((Agent) agent));
			returned.add(agent);
		}
		assertEquals(new HashSet(Arrays.asList(a1, a2)), returned);
		// Giving agents back removes them from the room.
		assertEquals(summaries(b1, b2), listed(room));

		// Of the agents still kept, only b1 arrived before cut, so only b2 is left.
		room.removeAgentsByDate(cut);
		assertEquals(summaries(b2), listed(room));
		assertEquals(summaries(a1, a2, b1), departed);
		return summaries(b2);
	}

	static Set summaries(Agent... agents)
	{
		Set s = new HashSet();
		for (Agent a : agents)
			s.add(new AgentSummary(a));
		return s;
	}

	/** What a newly registered listener is told the room holds. */
	public static Set listed(Room room)
	{
		// Adding a listener makes the room send it an agentNotification for each agent it holds.
		// The test relies on these arriving before addRoomListener returns, and it removes the
		// listener so that it hears nothing later.
		final Set seen = new HashSet();
		RoomListener l = new RoomListener() {
			public void agentArrived(RoomEvent e) {}
			public void agentDeparted(RoomEvent e) {}
			public void agentNotification(RoomEvent e) { seen.add(e.getAgent()); }
		};
		room.addRoomListener(l);
		room.removeRoomListener(l);
		return seen;
	}
}
