/*
 * Exercises a room's resources on platforms made on free ports. Traveller records each room it
 * runs in and moves through its queued locations, which tests the Transporter. Counter and
 * ThreadedCounter count turns until stop is set, which tests that AgentCreator and AgentCloner
 * place running agents and that each agent leaves its room on dying. Impostor and String probe the
 * creator's failures. The last test checks that a RoadMap keeps each location once, that its proxy
 * filters against them, and that a new map of the same name reads them back.
 */
package com.miralia.agent.resource;

import static com.miralia.agent.PlatformTestSupport.await;
import static com.miralia.agent.PlatformTestSupport.freePort;
import static com.miralia.agent.PlatformTestSupport.platform;
import static com.miralia.agent.PlatformTestSupport.useClassLoaders;
import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.Agent;
import com.miralia.agent.AgentID;
import com.miralia.agent.Location;
import com.miralia.agent.Owner;
import com.miralia.agent.Platform;
import com.miralia.agent.Room;
import com.miralia.agent.ThreadedVisitingAgent;
import com.miralia.agent.UniverseConstants;
import com.miralia.agent.VisitingAgent;
import com.miralia.toolkit.EnvironmentFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The resources of a room: the Transporter, the AgentCreator, the AgentCloner and the RoadMap.
 */
public class AgentResourcesTest
{
	/** An agent that notes each room it runs in and travels to the locations it was given. */
	public static class Traveller extends VisitingAgent
	{
		/**
		 * Both vectors are shared with the test, which fills trips before creation and reads rooms
		 * afterwards.
		 */
		final Vector rooms;
		final Vector trips;

		public Traveller(AgentID id, Vector rooms, Vector trips) { super(id, -1); this.rooms = rooms; this.trips = trips; }

		/**
		 * Each turn appends the current room name, then either moves to the next trip or, when
		 * none is left, dies.
		 */
		protected void runAgent() {
			rooms.add(getRoom().getName());
			if (trips.isEmpty())
				die();
			else
				moveTo((Location) trips.remove(0));
		}
		public void requestMove() { }
	}

	/** An agent that counts its turns until it is told to stop. */
	public static class Counter extends VisitingAgent
	{
		/**
		 * Both fields are volatile because the agent's turns run while the test thread reads turns
		 * and sets stop.
		 */
		volatile int turns;
		volatile boolean stop;

		public Counter(AgentID id) { super(id, -1); }

		protected void runAgent() {
			turns++;
			if (stop)
				die();
			// The 10 ms pause spaces the turns out, and an interrupt only cuts the pause short.
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
		public void requestMove() { }
	}

	/** The same as a threaded agent. */
	public static class ThreadedCounter extends ThreadedVisitingAgent
	{
		volatile int turns;
		volatile boolean stop;

		public ThreadedCounter(AgentID id) { super(id, -1); }

		public void runAgent() {
			turns++;
			if (stop)
				die();
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
		public void requestMove() { }
	}

	/** Not an agent, though it has an agent's constructor. */
	public static class Impostor
	{
		/**
		 * It has the constructor the creator looks for but is not an Agent, so creating it ends in
		 * a ClassCastException.
		 */
		public Impostor(AgentID id) { }
	}

	@Test
	public void transporterMovesAgentsToRoomsOfThePlatformAndNotToOneNotListening() throws Exception
	{
		// The loaders are set before the platform is made.
		useClassLoaders();
		int port = freePort();
		EnvironmentFactory environment = EnvironmentFactory.getInstance();
		Platform platform = environment.createPlatform("Transports", port);
		final Room[] rooms = {environment.createRoom(platform, "R0"), environment.createRoom(platform, "R1")};
		// The platform's own host by name, then another platform.
		Vector trips = new Vector(Arrays.asList(new Location[] {
			new Location(InetAddress.getLocalHost().getHostName(), port, "R1"),
			new Location("localhost", freePort(), "R0")}));
		// The traveller adds to this Vector on its own run, while the test reads it.
		final Vector visited = new Vector();
		// The creator builds a Traveller from the three argument objects matched to the three
		// classes and puts it in R0, where it starts running.
		Agent traveller = new AgentCreator("Creator", rooms[0]).createAgent(getClass().getClassLoader(), Traveller.class.getName(),
			new Object[] {new AgentID("Traveller", new Owner("Travellers").getOwnerID(), "1"), visited, trips},
			new Class[] {AgentID.class, Vector.class, Vector.class});

		// Death shows as R1 emptying after the third recorded visit.
		await("the traveller to die", () -> visited.size() == 3 && rooms[1].getNumAgents() == 0);
		// The move to the other platform fails, so the agent runs again in R1 and, with no trips
		// left, dies there: R0, R1, R1.
		assertEquals(Arrays.asList("R0", "R1", "R1"), visited);
		// Sending directly to a port that nobody listens on throws IOException.
		assertThrows(IOException.class, () -> rooms[0].getTransporter().send(traveller, new Location("localhost", freePort(), "R1")));
	}

	@Test
	public void creatorAndClonerPutRunningAgentsInTheirRooms() throws Exception
	{
		Platform platform = platform("Makers");
		final Room workshop = EnvironmentFactory.getInstance().createRoom(platform, "Workshop");
		final Room lab = EnvironmentFactory.getInstance().createRoom(platform, "Lab");
		Owner owner = new Owner("Makers");
		ClassLoader loader = getClass().getClassLoader();
		AgentCreator creator = new AgentCreator("Creator", workshop);
		AgentCloner cloner = new AgentCloner("Cloner", lab);

		// Creations land in the creator's room, Workshop, and clones land in the cloner's room,
		// Lab.
		final Counter original = (Counter) creator.createAgent(loader, Counter.class.getName(), "Original", null, owner);
		final Counter copy = (Counter) cloner.cloneAgent(original);
		final Counter second = (Counter) cloner.cloneAgent(copy);
		final ThreadedCounter threaded = (ThreadedCounter) creator.createAgent(loader, ThreadedCounter.class.getName(), "Threaded", null, owner);
		final ThreadedCounter threadedCopy = (ThreadedCounter) cloner.cloneAgent(threaded);
		final ThreadedCounter threadedSecond = (ThreadedCounter) cloner.cloneAgent(threadedCopy);
		// Clones are named after the first original, and from the second clone on they carry a
		// count: cloning the copy gives "Clone (2) of Original".
		assertEquals("Clone of Original", copy.getAgentID().getName());
		assertEquals("Clone (2) of Original", second.getAgentID().getName());
		assertEquals(owner.getOwnerID(), second.getOwnerID());
		// Agents are listed in the order they were added.
		assertEquals(Arrays.asList(original, threaded), Collections.list(workshop.getAgents()));
		assertEquals(Arrays.asList(copy, second, threadedCopy, threadedSecond), Collections.list(lab.getAgents()));
		// Taking the larger of the first clones' counts as a baseline, each second clone must pass
		// it by more than two turns, so they keep running after being cloned.
		final int turns = Math.max(copy.turns, threadedCopy.turns);
		await("the clones to run", () -> second.turns > turns + 2 && threadedSecond.turns > turns + 2);

		// The failures come out as the plain exceptions: an unknown class throws
		// ClassNotFoundException, a non-agent throws ClassCastException, and String throws
		// InstantiationException.
		assertThrows(ClassNotFoundException.class, () -> creator.createAgent(loader, "no.such.Agent", "Nobody", null, owner));
		assertThrows(ClassCastException.class, () -> creator.createAgent(loader, Impostor.class.getName(), "Impostor", null, owner));
		assertThrows(InstantiationException.class, () -> creator.createAgent(loader, String.class.getName(), "String", null, owner));

		// Each agent leaves its room when it dies, whichever of a clone and its original dies first.
		original.stop = threaded.stop = true;
		await("the originals to leave", () -> workshop.getNumAgents() == 0);
		copy.stop = threadedCopy.stop = true;
		// Two agents remain in Lab: the second clones, which outlive their originals' deaths.
		await("the first clones to leave", () -> lab.getNumAgents() == 2);
		second.stop = threadedSecond.stop = true;
		await("the last clone to leave", () -> lab.getNumAgents() == 0);
	}

	@Test
	public void roadMapKeepsTheLocationsItWasGiven() throws Exception
	{
		Room room = EnvironmentFactory.getInstance().createRoom(platform("Maps"), "Room");
		// The map is made under the universe's road-map name, which is also the key its proxy is
		// found by in the room's view.
		String name = UniverseConstants.getInstance().getRoadMapName();
		RoadMap map = new RoadMap(name, room);
		room.addResource(map);
		Location a = new Location("h", 1, "a");
		Location b = new Location("h", 1, "b");
		// The third location equals a by value, so the map keeps only two.
		map.addLocations(new Vector(Arrays.asList(new Location[] {a, b, new Location("h", 1, "a")})).elements());
		assertEquals(Arrays.asList(a, b), Collections.list(map.getLocations()));

		RoadMapProxy view = (RoadMapProxy) room.getView().getResources().get(name);
		// Given a, newLocations returns only b, the location the map holds that the given list
		// lacks.
		assertEquals(Arrays.asList(b), Collections.list(view.newLocations(new Vector(Arrays.asList(new Location[] {a})).elements())));
		// A new RoadMap of the same name in the same room starts with a and b, so the locations
		// outlive the map object.
		assertEquals(Arrays.asList(a, b), Collections.list(new RoadMap(name, room).getLocations()));
	}
}
