package com.miralia.agent;

import static com.miralia.agent.PlatformTestSupport.platform;
import static com.miralia.agent.PlatformTestSupport.roomWithButler;
import static org.junit.jupiter.api.Assertions.*;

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
		assertSame(room, platform.getRoom(guest));

		// As a FreezingRoom takes an agent in.
		platform.addAgent(null, guest);
		assertEquals(0, room.getNumAgents());
		assertNull(platform.getRoom(guest));

		room.addAgent(guest);
		assertEquals(1, room.getNumAgents());
		assertSame(room, platform.getRoom(guest));
	}
}
