package com.miralia.agent;

import static com.miralia.agent.PlatformTestSupport.platform;
import static com.miralia.agent.PlatformTestSupport.roomWithButler;
import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.event.SpeechEvent;
import com.miralia.agent.event.SpeechListener;
import com.miralia.agent.message.ObjectMessage;
import com.miralia.agent.message.YourServant;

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
		Room room = roomWithButler(platform("Messages"), "Room", false);
		final Vector spoken = new Vector();
		((Facent) room.getFacent("Butler")).addSpeechListener(new SpeechListener() {
			public void messageSpoken(SpeechEvent event) { spoken.add(event.getMessage()); }
		});
		Owner owner = new Owner("Talkers");
		GuestAgent alice = new GuestAgent("Alice", owner);
		GuestAgent bob = new GuestAgent("Bob", owner);
		room.addAgent(alice);
		room.addAgent(bob);
		assertEquals(2, spoken.size());
		assertTrue(((String) spoken.get(1)).startsWith("Bob: "), (String) spoken.get(1));

		ObjectMessage letter = new ObjectMessage(alice, "Letter", "Dear Bob");
		assertFalse(letter.send());
		letter.setReceiver(bob.getProxy());
		assertTrue(letter.send());
		ObjectMessage note = new ObjectMessage(alice, "Note", "PS");
		note.sendTo(bob.getProxy());
		assertTrue(bob.received.get(0) instanceof YourServant);
		assertSame(letter, bob.received.get(1));
		assertSame(note, bob.received.get(2));
		assertSame(alice.getProxy(), letter.getSender());
		assertEquals("Alice", letter.getSender().getID().getName());

		// A departed agent's proxy takes no more messages.
		bob.doBeforeDying();
		new ObjectMessage(alice, "Note", "too late").sendTo(bob.getProxy());
		assertEquals(3, bob.received.size());
	}
}
