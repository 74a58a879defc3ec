/*
 * Builds agents and facents through AgentFactory and FacentFactory around AbstractTask subclasses,
 * with Thermometer and Lamp as room resources. LoggingTask raises its step counter on each
 * reason() call and hands the number to step(), so successive calls run successive cases. Effector
 * results and each failure handler's call go into a shared Vector. Each test waits through
 * PlatformTestSupport.await until the agents are gone, or the log is full, before it compares that
 * Vector. Other tests reuse Thermometer and Lamp, relying on the names they pass to their
 * constructors.
 */
package com.miralia.toolkit;

import static com.miralia.agent.PlatformTestSupport.await;
import static com.miralia.agent.PlatformTestSupport.freePort;
import static com.miralia.agent.PlatformTestSupport.platform;
import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.Facent;
import com.miralia.agent.Location;
import com.miralia.agent.Owner;
import com.miralia.agent.Platform;
import com.miralia.agent.Room;
import com.miralia.agent.message.EnlightenMe;
import com.miralia.agent.resource.ResourceView;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Agents and facents built by the toolkit around a Task, as an agent writer builds them.
 */
public class ToolkitAgentTest
{
	/** A sensor of the writer's: tells the temperature. */
	static class Thermometer extends Sensor
	{
		/**
		 * Rooms look the sensor up by this constructor name.
		 */
		Thermometer() { super("Thermometer"); }
		public Object sense(Object[] args) { return "21C"; }
	}

	/** An effector of the writer's: lights up. */
	static class Lamp extends Effector
	{
		Lamp() { super("Lamp"); }
		/**
		 * Returns "lit " plus the first argument; useResource passes "up", giving "lit up".
		 */
		public Object execute(Object[] args) { return "lit " + args[0]; }
	}

	/** A task that logs what happens to it; its reason() runs one numbered step a call. */
	abstract static class LoggingTask extends AbstractTask
	{
		/**
		 * The log is shared between agent threads and the test thread; Vector synchronizes each
		 * call.
		 */
		final Vector log;
		int step;

		LoggingTask(Vector log) { this.log = log; }

		/**
		 * Pre-increment makes the first call pass 1.
		 */
		public void reason() { step(++step, ActionFactory.getInstance()); }

		abstract void step(int step, ActionFactory actions);

		public void useResource(ResourceView resource) {
			// The cast holds because these tasks only enqueue Use actions on effectors.
			log.add(((EffectorView) resource).execute(new Object[] {"up"}));
		}
		public void handleFailedMove(MoveException e) { log.add("move " + e.getClass().getSimpleName()); }
		public void handleFailedTalk(MessageException e) { log.add("talk"); }
		/**
		 * The cast holds because the only failing use here asks for a missing effector.
		 */
		public void handleFailedUse(ResourceException e) { log.add("use " + ((NoSuchEffectorException) e).getEffectorName()); }
		public void requestMove() { }
	}

	@Test
	public void agentRunsItsTaskThroughSensorsEffectorsSpeechAndMoves() throws Exception
	{
		EnvironmentFactory environment = EnvironmentFactory.getInstance();
		Platform platform = platform("ToolkitAgents");
		final Room home = environment.createHomeRoom(platform, "Home");
		final Room away = environment.createRoom(platform, "Away");
		environment.addResource(new Thermometer(), home);
		environment.addResource(new Lamp(), home);
		Owner owner = IDManager.getInstance().createOwner("writer");
		final Location awayLocation = away.getLocation();
		final Vector log = new Vector();

		LoggingTask task = new LoggingTask(log) {
			void step(int step, ActionFactory actions) {
				switch (step) {
				case 1:
					log.add(((SensorView) getSensors().get("Thermometer")).sense(null));
					enqueueAction(actions.createUse("Lamp"));
					StringMessage message = new StringMessage(getProxy(), "hello");
					message.setReceiver(getProxy());
					enqueueAction(actions.createSay(message));
					break;
				case 2:
					// The logged order "21C", "lit up", "hello" shows that step 1's queued Use and
					// Say run before step 2's reason; the wait allows up to 5000 ms for the
					// message.
					log.add(((StringMessage) getNextMessageOrWait(5000)).getString());
					enqueueAction(actions.createMoveTo(awayLocation));
					break;
				case 3:
					log.add(getRoom().getName());
					enqueueAction(actions.createMoveHome());
					break;
				case 4:
					log.add(getRoom().getName());
					// With away added to the itinerary, createMoveNext travels there, which step 5
					// logs as the final "Away".
					getAgentKnowledge().getItinerary().addLocation(awayLocation);
					enqueueAction(actions.createMoveNext());
					break;
				case 5:
					log.add(getRoom().getName());
					// Success ends the task, and the test then awaits both rooms being empty.
					succeedTask();
				}
			}
		};
		AgentFactory.getInstance().createAgent(task, home, owner);

		// The agent counts as gone only when neither of its two rooms holds it.
		await("the agent to die", () -> home.getNumAgents() + away.getNumAgents() == 0);
		assertEquals(Arrays.asList("21C", "lit up", "hello", "Away", "Home", "Away"), log);
		assertTrue(task.isTaskSuccess());
	}

	@Test
	public void failedMovesTalksAndUsesReachTheTasksHandlers() throws Exception
	{
		Platform platform = platform("ToolkitFailures");
		final Room room = EnvironmentFactory.getInstance().createRoom(platform, "Room");
		// A location on a free port has no platform behind it, so a move there fails.
		final Location elsewhere = new Location("localhost", freePort(), "Room");
		final Vector log = new Vector();

		LoggingTask task = new LoggingTask(log) {
			void step(int step, ActionFactory actions) {
				if (step == 1) {
					// All four actions are queued in one step; each failure reaches its handler in
					// queue order and the agent keeps running to step 2. The empty itinerary makes
					// createMoveNext fail first.
					enqueueAction(actions.createMoveNext());
					enqueueAction(actions.createUse("Nothing"));
					// The test expects this self-addressed EnlightenMe to end in handleFailedTalk,
					// which logs "talk".
					enqueueAction(actions.createSay(new EnlightenMe(getProxy())));
					enqueueAction(actions.createMoveTo(elsewhere));
				} else if (step == 2)
					enqueueAction(actions.createDie());
			}
		};
		AgentFactory.getInstance().createAgent(task, room, IDManager.getInstance().createOwner("writer"));

		await("the agent to die", () -> room.getNumAgents() == 0);
		assertEquals(Arrays.asList("move EmptyItineraryException", "use Nothing", "talk", "move FailedMoveException"), log);
	}

	@Test
	public void agentsThatDieAtOnceLeaveTheirRoom() throws Exception
	{
		final Room room = EnvironmentFactory.getInstance().createRoom(platform("ToolkitShortLives"), "Room");
		// A plain Owner built without IDManager serves as the owner here.
		Owner owner = new Owner("writer");
		// Each agent may run before the factory is done with it; twenty make a missed death show.
		for (int i = 0; i < 20; i++) {
			AgentFactory.getInstance().createAgent(new AbstractTask() {
				// Each task's first reason() queues its death, so many agents die while the loop
				// is still creating others.
				public void reason() { enqueueAction(ActionFactory.getInstance().createDie()); }
			}, room, owner);
		}
		await("all to leave", () -> room.getNumAgents() == 0);
	}

	@Test
	public void clonedAgentRunsItsOwnCopyOfTheTask() throws Exception
	{
		final Room room = EnvironmentFactory.getInstance().createRoom(platform("ToolkitClones"), "Room");
		final Vector names = new Vector();
		final Vector stop = new Vector();
		AbstractTask task = new AbstractTask() {
			public void reason() {
				// Each distinct agent name is recorded once, whatever number of times reason()
				// runs; the 10 ms sleep keeps the loop from spinning.
				if (!names.contains(getID().getName()))
					names.add(getID().getName());
				if (!stop.isEmpty())
					succeedTask();
				try { Thread.sleep(10); } catch (InterruptedException e) { }
			}
		};
		AutonomousAgent agent = AgentFactory.getInstance().createAgent(task, room, IDManager.getInstance().createOwner("writer"));
		// Cloning waits until the original has run at least once.
		await("the agent to run", () -> names.size() == 1);
		final Vector heard = new Vector();
		agent.addPropertyChangeListener(e -> heard.add(e.getNewValue()));

		AutonomousAgent clone = AgentFactory.getInstance().cloneAgent(agent, room);
		((AutonomousAgentImpl) clone).firePropertyChange("step", null, "clone");
		// The clone fires a property change; the listener on the original must hear nothing, so
		// listeners are not copied.
		assertTrue(heard.isEmpty(), heard.toString());
		await("the clone to run", () -> names.size() == 2);
		// The clone is named "Clone of " plus the original's name, and the IDs differ.
		assertEquals(Arrays.asList("AutonomousAgent", "Clone of AutonomousAgent"), names);
		assertNotEquals(((AutonomousAgentImpl) agent).getAgentID(), ((AutonomousAgentImpl) clone).getAgentID());
		// A non-empty stop Vector makes both agents' next reason() succeed the task.
		stop.add("stop");
		await("both to finish", () -> room.getNumAgents() == 0);

		// A cloned queue holds the actions of its own.
		ActionQueue queue = ActionFactory.getInstance().createActionQueue();
		ActionQueue copy = (ActionQueue) queue.clone();
		Action die = ActionFactory.getInstance().createDie();
		queue.enqueueAction(die);
		copy.enqueueAction(ActionFactory.getInstance().createSleep(1));
		// The copy was cloned before either enqueue, and its sleep action does not precede die in
		// the original queue, so the queues are separate.
		assertSame(die, queue.getNextAction());
	}

	@Test
	public void facentRunsItsTaskInItsRoom() throws Exception
	{
		Room room = EnvironmentFactory.getInstance().createRoom(platform("ToolkitFacents"), "Room");
		EnvironmentFactory.getInstance().addResource(new Lamp(), room);
		final Vector log = new Vector();
		LoggingTask task = new LoggingTask(log) {
			// The creation hook runs before the first reason(), so "created" leads the log.
			public void initializeAfterCreation() { log.add("created"); }
			void step(int step, ActionFactory actions) {
				if (step == 1) {
					enqueueAction(actions.createUse("Lamp"));
					StringMessage message = new StringMessage(getProxy(), "hi");
					message.setReceiver(getProxy());
					enqueueAction(actions.createSay(message));
				} else if (step == 2) {
					log.add(((StringMessage) getNextMessageOrWait(5000)).getString());
					// The test expects moving home from this room to fail with
					// FailedMoveException, logged as the fourth entry before the die action.
					enqueueAction(actions.createMoveHome());
					enqueueAction(actions.createDie());
				}
			}
		};
		Facent facent = FacentFactory.createFacent("Doorman", task, room, IDManager.getInstance().createOwner("writer"));

		// The wait counts log entries, not the room's agents.
		await("the facent to die", () -> log.size() == 4);
		assertEquals(Arrays.asList("created", "lit up", "hi", "move FailedMoveException"), log);
		// The room finds the facent by the name given to createFacent.
		assertSame(facent, room.getFacent("Doorman"));
		((AutonomousFacentImpl) facent).addPropertyChangeListener(e -> log.add(e.getNewValue()));
		((AutonomousFacentImpl) facent.clone()).firePropertyChange("step", null, "clone");
		// The clone's event must not reach the listener added to the original, so the log stays at
		// its four entries.
		assertEquals(4, log.size(), log.toString());
	}
}
