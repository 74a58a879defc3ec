/*
 * Drives one agent per scheduling model along the same path and checks the log it leaves. run
 * creates the agent in room Here with a shared Vector and the location of room There, then waits
 * until the log holds the expected number of entries and neither room holds an agent. On that path
 * the agent logs its greeting, fails a move to a platform that is not listening, logs that it
 * stayed, moves to There, logs the greeting there and dies. Two more tests work on the static
 * CooperativeManager alone: the listener found for each event class in a dispatch hierarchy, and
 * idle events when one agent unschedules itself during dispatch.
 */
package com.miralia.agent.schedule;

import static com.miralia.agent.PlatformTestSupport.await;
import static com.miralia.agent.PlatformTestSupport.platform;
import static com.miralia.agent.PlatformTestSupport.roomWithButler;
import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.AgentID;
import com.miralia.agent.CooperativeVisitingAgent;
import com.miralia.agent.Location;
import com.miralia.agent.Message;
import com.miralia.agent.Owner;
import com.miralia.agent.Platform;
import com.miralia.agent.Room;
import com.miralia.agent.RoomView;
import com.miralia.agent.ThreadedVisitingAgent;
import com.miralia.agent.VisitingAgent;
import com.miralia.agent.message.Inbox;
import com.miralia.agent.message.YourServant;
import com.miralia.agent.resource.AgentCreator;
import com.miralia.agent.schedule.event.IdleEvent;
import com.miralia.agent.schedule.event.MessageEvent;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The three scheduling models run an agent, deliver the Butler's greeting to it, keep it after
 * a failed move, move it to another room of the platform and end it.
 */
public class AgentScheduleManagerTest
{
	/** The runnable model: the agent's own loop reads its inbox. */
	public static class Walker extends VisitingAgent
	{
		/**
		 * Shared with the test through run; the agent only appends to it.
		 */
		final Vector log;
		final Location next;
		/**
		 * Counts the calls of runAgent. Its value carries across the failed move and the move to
		 * There, as the expected log needs, so each call does the next of the three steps.
		 */
		int step;

		public Walker(AgentID id, Vector log, Location next) { super(id, -1); this.log = log; this.next = next; }

		protected void runAgent() {
			try {
				// The first call raises step from 0 to 1; walk logs for that step and hands it
				// back unchanged.
				step = walk(++step, log, getRoom(), getMessageBox(), next);
			} catch (InterruptedException e) { }
			// Step 1 moves to port 1 of localhost, which fails and leaves the agent in Here for
			// step 2. Step 2 moves to There, and step 3 ends the agent after its greeting there.
			if (step == 1 || step == 2)
				moveTo(step == 1 ? elsewhere(next) : next);
			else if (step == 3)
				die();
		}
		public void requestMove() { }
	}

	/** The threaded model: the ThreadedManager calls runAgent again and again. */
	public static class Strider extends ThreadedVisitingAgent
	{
		final Vector log;
		final Location next;
		/**
		 * Same counting as Walker.step, but here the ThreadedManager's repeated calls of runAgent
		 * advance it.
		 */
		int step;

		public Strider(AgentID id, Vector log, Location next) { super(id, -1); this.log = log; this.next = next; }

		public void runAgent() {
			try {
				step = walk(++step, log, getRoom(), getMessageBox(), next);
			} catch (InterruptedException e) { }
			if (step == 1 || step == 2)
				moveTo(step == 1 ? elsewhere(next) : next);
			else if (step == 3)
				die();
		}
		public void requestMove() { }
	}

	/**
	 * The steps of the walker and the strider: read the greeting, fail a move to another
	 * platform, move to the next room and read the greeting there.
	 */
	static int walk(int step, Vector log, RoomView room, Inbox inbox, Location next) throws InterruptedException
	{
		// Steps 1 and 3 follow an arrival, so they wait for the Butler's greeting. Step 2 follows
		// the failed move and logs the room to show that the agent was kept.
		if (step == 1 || step == 3)
			log.add(greeting(inbox.getNextMessageOrWait(5)));
		else if (step == 2)
			log.add("still in " + room.getName());
		return step;
	}

	/** A location on a platform that is not there. */
	static Location elsewhere(Location next)
	{
		// Keeps the room name of next and changes only host and port, so the missing platform is
		// the only thing that makes the move fail.
		return new Location("localhost", 1, next.getRoomName());
	}

	/** The cooperative model: the CooperativeManager hands events to the agent's listener. */
	public static class Hopper extends CooperativeVisitingAgent implements CooperativeDestinedEventListener
	{
		final Vector log;
		final Location next;
		/**
		 * Set once the greeting has come in There; idle events before that are ignored, so the
		 * agent ends only after it has moved.
		 */
		boolean greetedThere;

		public Hopper(AgentID id, Vector log, Location next) { super(id, -1); this.log = log; this.next = next; }

		public void start() {
			// Logged on every start, so the expected log shows a stop and a new start around each
			// move attempt, the failed one included.
			log.add("start in " + getRoom().getName());
			try {
				CooperativeManager.addListener(this, this, MessageEvent.class);
				CooperativeManager.addListener(this, this, IdleEvent.class);
			} catch (DuplicateNodeException e) {
				log.add(e);
			}
			// 50 is the delay that IdleEvent later reports as requested, which is compared with
			// the real delay below.
			CooperativeManager.requestIdleEvents(this, 50);
		}
		public void stop() { log.add("stop"); }

		public void receiveEvent(DestinedEvent event) {
			if (event instanceof MessageEvent) {
				log.add(greeting(((MessageEvent) event).getMessage()));
				if (getRoom().getName().equals(next.getRoomName()))
					greetedThere = true;
				else {
					// Both moves are asked for at once: the log shows the first ending in a
					// restart in Here and the second in a start in There.
					moveTo(elsewhere(next));
					moveTo(next);
				}
			} else if (greetedThere) {
				IdleEvent idle = (IdleEvent) event;
				// Logs whether the manager kept to the requested delay; "idle too early" fails the
				// test.
				log.add(idle.getRealDelay() >= idle.getRequestedDelay() ? "idle when due" : "idle too early");
				die();
			}
		}
		public void requestMove() { }
	}

	static String greeting(Message message)
	{
		// Any other message is logged with its own text, so the failed assertion shows what came
		// instead.
		return message instanceof YourServant
			? "greeted in " + ((YourServant) message).getCurrentLocation().getRoomName()
			: "no greeting but " + message;
	}

	private Vector run(Class agentClass, String platformName, int entries) throws Exception
	{
		Platform platform = platform(platformName);
		// Both rooms get a Butler, so the agent is greeted on each arrival.
		final Room here = roomWithButler(platform, "Here", true);
		final Room there = roomWithButler(platform, "There", false);
		Owner owner = new Owner("Scheduler");
		final Vector log = new Vector();
		// Creates the agent by class name, through its constructor of AgentID, Vector and
		// Location, in room Here.
		new AgentCreator("Creator", here).createAgent(agentClass.getClassLoader(), agentClass.getName(),
			new Object[] {new AgentID("Mover", owner.getOwnerID(), "1"), log, there.getLocation()},
			new Class[] {AgentID.class, Vector.class, Location.class});
		// The log count alone could be met before the agent died; the empty rooms show that die
		// took effect.
		await("the agent to end in the other room", () -> log.size() == entries && here.getNumAgents() + there.getNumAgents() == 0);
		return log;
	}

	@Test
	public void runnableAgentRunsReadsItsInboxAndMoves() throws Exception
	{
		assertEquals(Arrays.asList("greeted in Here", "still in Here", "greeted in There"), run(Walker.class, "Runnables", 3));
	}

	@Test
	public void threadedAgentRunsReadsItsInboxAndMoves() throws Exception
	{
		assertEquals(Arrays.asList("greeted in Here", "still in Here", "greeted in There"), run(Strider.class, "Threads", 3));
	}

	@Test
	public void cooperativeAgentGetsMessageAndIdleEventsAndMoves() throws Exception
	{
		// The cooperative log also holds each start and stop: one pair per move attempt and a last
		// stop after die.
		assertEquals(Arrays.asList("start in Here", "greeted in Here", "stop", "start in Here", "stop", "start in There",
			"greeted in There", "idle when due", "stop"), run(Hopper.class, "Cooperatives", 9));
	}

	/** Events of three generations, for the dispatch hierarchy. */
	static class Outer extends DestinedEvent { Outer() { super(null); } }
	static class Middle extends Outer { }
	static class Inner extends Middle { }

	@Test
	public void listenersAreFoundByTheNearestEventClassWhateverOrderTheyCameOrWereReplacedIn() throws Exception
	{
		DispatchHierarchyRoot root = new DispatchHierarchyRoot();
		// Nodes are added with the middle class first and the parent last, so the lookups below
		// cannot rely on insertion order.
		root.addNode(Middle.class, "middle");
		root.addNode(Inner.class, "inner");
		root.addNode(Outer.class, "outer");
		// Replacing the deepest node must change only Inner's target and leave Middle's.
		root.replaceNode(Inner.class, "new inner");
		assertEquals("outer", root.findNode(Outer.class).getTarget());
		assertEquals("middle", root.findNode(Middle.class).getTarget());
		assertEquals("new inner", root.findNode(Inner.class).getTarget());
	}

	/** A cooperative agent that counts its idle events and, if it is to leave, leaves on the first. */
	static class Idler implements CooperativeAgent, CooperativeDestinedEventListener
	{
		final boolean leaves;
		/**
		 * Written on the manager's thread and read on the test thread through await, hence
		 * volatile.
		 */
		volatile int idled;

		Idler(boolean leaves) { this.leaves = leaves; }

		public void start() { }
		public void stop() { }

		public void receiveEvent(DestinedEvent event) {
			idled++;
			// The leaving agent unschedules itself from inside the dispatch of its own idle event.
			if (leaves)
				CooperativeManager.unscheduleAgent(this);
		}
	}

	@Test
	public void anAgentLeavingOnItsIdleEventLeavesTheIdleEventsToTheOthers() throws Exception
	{
		Idler staying = new Idler(false);
		Idler leaving = new Idler(true);
		CooperativeManager.addListener(staying, staying, IdleEvent.class);
		CooperativeManager.addListener(leaving, leaving, IdleEvent.class);
		CooperativeManager.requestIdleEvents(staying, 200);
		// With delay 0 the leaving agent's event is due at once, so it leaves while the manager
		// still owes the staying agent its event at 200.
		CooperativeManager.requestIdleEvents(leaving, 0);
		try {
			await("an idle event for the agent that stays", () -> staying.idled > 0);
		} finally {
			// CooperativeManager is static and outlives the test, so the staying agent is taken
			// off even when the wait fails.
			CooperativeManager.unscheduleAgent(staying);
		}
	}
}
