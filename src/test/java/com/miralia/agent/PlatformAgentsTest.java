/*
 * Checks the platform's record of which room holds each agent, and when a room may be removed.
 * PlatformTestSupport supplies a platform on a free port, with rooms already added to it.
 */
package com.miralia.agent;

import static com.miralia.agent.PlatformTestSupport.platform;
import static com.miralia.agent.PlatformTestSupport.roomWithButler;
import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.event.PlatformEvent;
import com.miralia.agent.event.PlatformListener;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The platform keeps each agent in one room at most.
 */
public class PlatformAgentsTest
{
	@Test
	public void agentTakenOutOfItsRoomCanComeBack() throws Exception
	{
		Platform platform = platform("Keepers");
		Room room = roomWithButler(platform, "Room", false);
		// An owner made from a name alone has no keys.
		GuestAgent guest = new GuestAgent("Guest", new Owner("Keyless"));
		room.addAgent(guest);
		// Adding the agent to the room also records that room in the platform.
		assertSame(room, platform.getRoom(guest));

		// As a FreezingRoom takes an agent in.
		platform.addAgent(null, guest);
		// Adding with a null room takes the agent out of the room it was in and leaves the
		// platform with no room for it.
		assertEquals(0, room.getNumAgents());
		assertNull(platform.getRoom(guest));

		// Re-adding must succeed, so the removal above left no stale entry in either record.
		room.addAgent(guest);
		assertEquals(1, room.getNumAgents());
		assertSame(room, platform.getRoom(guest));
	}

	@Test
	public void onlyARoomWithoutAgentsIsRemoved() throws Exception
	{
		Platform platform = platform("Removers");
		Room empty = roomWithButler(platform, "Empty", false);
		roomWithButler(platform, "Busy", false).addAgent(new GuestAgent("Guest", new Owner("Keyless")));
		Vector removed = new Vector();
		// The listener records each room that the platform reports as removed.
		platform.addPlatformListener(new PlatformListener() {
			public void roomCreated(PlatformEvent e) { }
			public void roomRemoved(PlatformEvent e) { removed.add(e.getRoom()); }
			public void roomNotification(PlatformEvent e) { }
		});

		// A room with no agents is removed: the call returns true, unregisters the room, fires
		// roomRemoved once with it, and leaves it with no Facents.
		assertTrue(platform.removeRoom("Empty"));
		assertNull(platform.getRoom("Empty"));
		assertEquals(Arrays.asList(empty), removed);
		assertFalse(empty.getFacents().hasMoreElements());
		// A room still holding an agent is kept: the call returns false and the agent stays.
		assertFalse(platform.removeRoom("Busy"));
		assertEquals(1, platform.getRoom("Busy").getNumAgents());
	}
}
