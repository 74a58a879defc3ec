/*
 * Records the events that platform, room and agent listeners hear. The first test checks that a
 * Facent is a room listener only while it is in the room, in a room that also holds an agent that
 * is no event source. The second test gathers every event as a string in one Vector and checks
 * their exact order as a Tourist is created in First, moves to Second, fails a second move, throws
 * and dies.
 */
package com.miralia.agent;

import static com.miralia.agent.PlatformTestSupport.await;
import static com.miralia.agent.PlatformTestSupport.freePort;
import static com.miralia.agent.PlatformTestSupport.platform;
import static com.miralia.agent.PlatformTestSupport.roomWithButler;
import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.event.AgentEvent;
import com.miralia.agent.event.AgentListener;
import com.miralia.agent.event.PlatformEvent;
import com.miralia.agent.event.PlatformListener;
import com.miralia.agent.event.RoomEvent;
import com.miralia.agent.event.RoomListener;
import com.miralia.agent.resource.AgentCreator;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Platform, room and agent listeners hear what happens on the platform.
 */
public class ListenersTest
{
	/** An agent that waits for a go, then moves on, fails a move, trips once and dies. */
	public static class Tourist extends VisitingAgent
	{
		final Vector go;
		final Location[] trips;
		/**
		 * Counts the runs that acted. Each run after the go takes the next step: one move per
		 * trip, then a thrown exception, then death.
		 */
		int step;

		public Tourist(AgentID id, Vector go, Location[] trips) { super(id, -1); this.go = go; this.trips = trips; }

		protected void runAgent() {
			// The pause lets the thread that brought the agent here finish its report first.
			try { Thread.sleep(50); } catch (InterruptedException e) { }
			// Until the test adds go, each run does nothing, so the agent listener is in place
			// before the first move.
			if (go.isEmpty())
				return;
			step++;
			if (step <= trips.length)
				moveTo(trips[step - 1]);
			else if (step == trips.length + 1)
				throw new IllegalStateException("tripped");
			else
				die();
		}
		public void requestMove() { }
	}

	/** An agent of an agent writer's own, which is no event source. */
	public static class PlainAgent implements Agent
	{
		/**
		 * Each method is a no-op or returns null; the agent only has to be placeable in a room.
		 */
		public Object clone() { return this; }
		public AgentID getAgentID() { return null; }
		public OwnerID getOwnerID() { return null; }
		public Identity getID() { return null; }
		public void setAgentID(AgentID agentID) { }
		public void die() { }
		public void initializeAfterCreation(RoomView room) { }
		public void initializeAfterSerialization(RoomView room) { }
		public void doBeforeDying() { }
	}

	@Test
	public void facentHearsItsRoomBesidePlainAgentsUntilRemoved() throws Exception
	{
		final Vector heard = new Vector();
		Room room = roomWithButler(platform("Facents"), "Hall", false);
		room.addAgent(new PlainAgent());
		// Once added, the facent hears its own arrival. PlainAgent was already there and is not
		// reported through agentArrived, and Late arrives after removeFacent, so only the guard is
		// recorded.
		Facent guard = new Facent(new AgentID("Guard", new OwnerID("Guards"), "1"), room.getView()) {
			public void agentArrived(RoomEvent e) { heard.add(e.getAgent()); }
		};
		room.addFacent(guard);
		room.removeFacent(guard);
		room.addAgent(new GuestAgent("Late", new Owner("Guests")));

		assertEquals(Arrays.asList(guard), heard);
	}

	@Test
	public void listenersHearRoomsAgentsAndTheirMoves() throws Exception
	{
		final Vector heard = new Vector();
		Platform platform = platform("Listeners");
		Room first = roomWithButler(platform, "First", false);
		GuestAgent resident = new GuestAgent("Resident", new Owner("Residents"));
		first.addAgent(resident);

		// A new platform listener is told of rooms already there by roomNotification, which is why
		// exists First comes before created Second. In the same way, the room listener below hears
		// Resident as present.
		platform.addPlatformListener(new PlatformListener() {
			public void roomCreated(PlatformEvent e) { heard.add("created " + e.getRoom()); }
			public void roomRemoved(PlatformEvent e) { heard.add("removed " + e.getRoom()); }
			public void roomNotification(PlatformEvent e) { heard.add("exists " + e.getRoom()); }
		});
		final Room second = roomWithButler(platform, "Second", false);
		first.addRoomListener(new RoomListener() {
			public void agentArrived(RoomEvent e) { heard.add("arrived " + e.getAgent()); }
			public void agentDeparted(RoomEvent e) { heard.add("departed " + e.getAgent()); }
			public void agentNotification(RoomEvent e) { heard.add("present " + e.getAgent()); }
		});
		Vector go = new Vector();
		// The second trip goes to a port from freePort. The expected stayed shows that this move
		// fails, which leaves the tourist in Second, where it trips and dies.
		Location[] trips = {second.getLocation(), new Location("localhost", freePort(), "First")};
		// AgentCreator builds the tourist by reflection in First, so the room listener hears it
		// arrive; the types match Tourist's constructor.
		VisitingAgent tourist = (VisitingAgent) new AgentCreator("Creator", first).createAgent(getClass().getClassLoader(),
			Tourist.class.getName(), new Object[] {new AgentID("Tourist", new Owner("Tourists").getOwnerID(), "1"), go, trips},
			new Class[] {AgentID.class, Vector.class, Location[].class});
		tourist.addAgentListener(new AgentListener() {
			public void agentSuspended(AgentEvent e) { heard.add("suspended"); }
			public void agentResumed(AgentEvent e) { heard.add("resumed"); }
			public void agentKilled(AgentEvent e) { heard.add("killed"); }
			public void agentMessage(AgentEvent e) { heard.add("message"); }
			public void agentException(AgentEvent e) { heard.add("exception " + ((Throwable) e.getParameter()).getMessage()); }
			public void agentIsTryingToLeave(AgentEvent e) { heard.add("leaving"); }
			public void agentDepartureSuccesful(AgentEvent e) { heard.add("left"); }
			public void agentDepartureFailed(AgentEvent e) { heard.add("stayed"); }
		});
		go.add("go");
		// The sequence is complete only once the tourist is killed and gone from Second. Its
		// arrival in Second is not heard, because only First has a room listener.
		await("the tourist to die", () -> heard.contains("killed") && second.getNumAgents() == 0);

		assertEquals(Arrays.asList("exists First", "created Second", "present Resident", "arrived Tourist",
			"leaving", "departed Tourist", "left", "leaving", "stayed", "exception tripped", "killed"), heard);
	}
}
