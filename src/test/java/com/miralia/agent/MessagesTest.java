/*
 * Exercises messaging between agents. A room with a Butler speaks as guests arrive, and an
 * ObjectMessage goes through the receiver's MessageProxy into its received list. In the second
 * test, clones of agents that are in no room get their own proxies and message boxes, but not the
 * original's speech listeners, so those proxies are fed directly.
 */
package com.miralia.agent;

import static com.miralia.agent.PlatformTestSupport.platform;
import static com.miralia.agent.PlatformTestSupport.roomWithButler;
import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.event.SpeechEvent;
import com.miralia.agent.event.SpeechListener;
import com.miralia.agent.message.ObjectMessage;
import com.miralia.agent.message.YourServant;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Agents send each other messages through their proxies, and the Butler of a room speaks.
 */
public class MessagesTest
{
	@Test
	public void agentsExchangeMessagesThroughTheirProxiesAndTheRoomSpeaks() throws Exception
	{
		// The listener on the room's Butler Facent records each message it says.
		Room room = roomWithButler(platform("Messages"), "Room", false);
		final Vector spoken = new Vector();
		room.getFacent("Butler").addSpeechListener(new SpeechListener() {
			public void messageSpoken(SpeechEvent event) { spoken.add(event.getMessage()); }
		});
		Owner owner = new Owner("Talkers");
		GuestAgent alice = new GuestAgent("Alice", owner);
		GuestAgent bob = new GuestAgent("Bob", owner);
		room.addAgent(alice);
		room.addAgent(bob);
		// One spoken message per added agent, and the second one begins with "Bob: ".
		assertEquals(2, spoken.size());
		assertTrue(((String) spoken.get(1)).startsWith("Bob: "), (String) spoken.get(1));

		ObjectMessage letter = new ObjectMessage(alice, "Letter", "Dear Bob");
		// Without a receiver, send returns false and delivers nothing.
		assertFalse(letter.send());
		letter.setReceiver(bob.getProxy());
		assertTrue(letter.send());
		ObjectMessage note = new ObjectMessage(alice, "Note", "PS");
		note.sendTo(bob.getProxy());
		// Index 0 holds a YourServant that arrived before either sent message, so the letter and
		// the note follow at 1 and 2 in sending order.
		assertTrue(bob.received.get(0) instanceof YourServant);
		assertSame(letter, bob.received.get(1));
		assertSame(note, bob.received.get(2));
		// The sender is kept as the sending agent's proxy, not as the agent itself.
		assertSame(alice.getProxy(), letter.getSender());
		assertEquals("Alice", letter.getSender().getID().getName());
		Hashtable names = new Hashtable();
		names.put(bob.getProxy(), "Bob");
		// A fresh MessageProxy for Bob finds the entry keyed by his existing proxy, so two proxies
		// of the same agent are equal and hash alike.
		assertEquals("Bob", names.get(new MessageProxy(bob)));

		// A departed agent's proxy takes no more messages.
		bob.doBeforeDying();
		new ObjectMessage(alice, "Note", "too late").sendTo(bob.getProxy());
		// The count stays at three, because the note sent after doBeforeDying was dropped.
		assertEquals(3, bob.received.size());
	}

	@Test
	public void clonesTakeTheirOwnMessagesAndSpeech() throws Exception
	{
		OwnerID owner = new Owner("Cloners").getOwnerID();
		VisitingAgent visitor = new VisitingAgent(new AgentID("Visitor", owner, "1"), -1) {
			protected void runAgent() { }
			public void requestMove() { }
		};
		ThreadedVisitingAgent lodger = new ThreadedVisitingAgent(new AgentID("Lodger", owner, "1"), -1) {
			public void runAgent() { }
			public void requestMove() { }
		};
		Facent porter = new Facent(new AgentID("Porter", owner, "1"), null) { };
		final Vector spoken = new Vector();
		porter.addSpeechListener(new SpeechListener() {
			public void messageSpoken(SpeechEvent event) { spoken.add(event.getMessage()); }
		});
		// Each clone must get a proxy bound to itself: a message received through a copy's proxy
		// is read from that copy's own box.
		VisitingAgent visitorCopy = (VisitingAgent) visitor.clone();
		ThreadedVisitingAgent lodgerCopy = (ThreadedVisitingAgent) lodger.clone();
		Facent porterCopy = (Facent) porter.clone();

		ObjectMessage note = new ObjectMessage(visitor, "Note", "to the copy");
		visitorCopy.getProxy().receive(note);
		lodgerCopy.getProxy().receive(note);
		porterCopy.getProxy().receive(note);
		// The note is already queued, so the call returns it without waiting.
		assertSame(note, visitorCopy.getMessageBox().getNextMessageOrWait(0));
		assertSame(note, lodgerCopy.getMessageBox().getNextMessageOrWait(0));
		assertSame(note, porterCopy.getMessageBox().getNextMessageOrWait(0));
		porterCopy.say("from the copy");
		// Speech listeners stay with the original porter, so the copy's say reaches none of them.
		assertTrue(spoken.isEmpty(), spoken.toString());
	}
}
