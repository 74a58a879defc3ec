/*
 * Drives the EnvironmentFactory singleton against platforms from PlatformTestSupport. It creates
 * plain, home, persistent and freezing rooms and places sensors and effectors in rooms. It must
 * refuse a room name already taken, a resource name already used in a room, a resource that
 * already lives in another room, and a port that is already bound.
 */
package com.miralia.toolkit;

import static com.miralia.agent.PlatformTestSupport.freePort;
import static com.miralia.agent.PlatformTestSupport.platform;
import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.FreezingRoom;
import com.miralia.agent.PersistentRoom;
import com.miralia.agent.Platform;
import com.miralia.agent.Room;

import java.io.File;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/**
 * Platforms, rooms and resources made by the EnvironmentFactory.
 */
public class EnvironmentFactoryTest
{
	@Test
	public void createsRoomsOfEveryKindAndPutsResourcesInThem() throws Exception
	{
		EnvironmentFactory environment = EnvironmentFactory.getInstance();
		Platform platform = platform("Environment");
		Room plain = environment.createRoom(platform, "Plain");
		Room home = environment.createHomeRoom(platform, "Home");
		Room kept = environment.createPersistentRoom(platform, "Kept");
		// A second call for the same platform returns the same freezing room, so the File of that
		// call has no effect.
		FreezingRoom frozen = environment.createFreezingRoomFor(platform, new File("unused"));

		assertTrue(home.isHome());
		assertFalse(plain.isHome());
		assertTrue(kept instanceof PersistentRoom);
		assertSame(frozen, environment.createFreezingRoomFor(platform, new File("unused")));

		Sensor thermometer = new ToolkitAgentTest.Thermometer();
		Effector lamp = new ToolkitAgentTest.Lamp();
		// Placing a resource links it both ways: the room finds it by the name passed to its
		// constructor, and the resource reports its room.
		environment.addResource(thermometer, plain);
		environment.addResource(lamp, plain);
		assertSame(thermometer, plain.getResource("Thermometer"));
		assertSame(lamp, plain.getResource("Lamp"));
		assertSame(plain, thermometer.getRoom());
		assertSame(plain, lamp.getRoom());
	}

	@Test
	public void refusesTakenNamesResourcesOfOtherRoomsAndTakenPorts() throws Exception
	{
		EnvironmentFactory environment = EnvironmentFactory.getInstance();
		Platform platform = platform("Refusals");
		Room first = environment.createRoom(platform, "First");
		Room second = environment.createRoom(platform, "Second");
		// The refused home room leaves the first room registered under the name.
		assertThrows(DuplicateRoomNameException.class, () -> environment.createHomeRoom(platform, "First"));
		assertSame(first, platform.getRoom("First"));

		Effector lamp = new ToolkitAgentTest.Lamp();
		environment.addResource(lamp, first);
		// A second Lamp carries the same name "Lamp", which first already holds.
		assertThrows(DuplicateResourceNameException.class, () -> environment.addResource(new ToolkitAgentTest.Lamp(), first));
		assertThrows(WrongRoomException.class, () -> environment.addResource(lamp, second));
		assertSame(lamp, first.getResource("Lamp"));
		assertNull(second.getResource("Lamp"));

		// A socket holds a free port so that createPlatform must fail on it; closing it in finally
		// releases the port even when the assertion fails.
		ServerSocket taken = new ServerSocket(freePort());
		try {
			assertThrows(PortInUseException.class, () -> environment.createPlatform("Taken", taken.getLocalPort()));
		} finally {
			taken.close();
		}
	}
}
