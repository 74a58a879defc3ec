/*
 * Checks through a GuestAgent that a room's Butler greets each agent it receives and answers its
 * questions. The greeting is read right after addAgent without waiting, so the test expects it to
 * be delivered before addAgent returns. The three later answers are awaited, and they are expected
 * in the order their requests were sent.
 */
package com.miralia.agent;

import static com.miralia.agent.PlatformTestSupport.await;
import static com.miralia.agent.PlatformTestSupport.platform;
import static com.miralia.agent.PlatformTestSupport.roomWithButler;
import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.message.EnlightenMe;
import com.miralia.agent.message.ResourceKey;
import com.miralia.agent.message.ResourceNotAvailable;
import com.miralia.agent.message.RoomInfo;
import com.miralia.agent.message.WantResourceKey;
import com.miralia.agent.message.YourServant;
import com.miralia.agent.resource.Resource;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The Butler of a room greets arriving agents and answers their questions.
 */
public class ButlerTest
{
	@Test
	public void butlerGreetsArrivalsAndAnswersQuestionsAboutTheRoom() throws Exception
	{
		Room hall = roomWithButler(platform("Butlers"), "Hall", true);
		hall.addResource(new Resource("Piano", hall));
		final GuestAgent guest = new GuestAgent("Guest", new Owner("Guests"));
		hall.addAgent(guest);

		YourServant greeting = (YourServant) guest.received.get(0);
		assertEquals(hall.getLocation(), greeting.getCurrentLocation());
		assertTrue(greeting.isHome());
		MessageReceiver butler = greeting.getSender();
		assertSame(butler, hall.getView().getFacents().get("Butler"));

		new EnlightenMe(guest).sendTo(butler);
		new WantResourceKey(guest, "Piano").sendTo(butler);
		new WantResourceKey(guest, "Harp").sendTo(butler);
		await("the Butler's answers", () -> guest.received.size() == 4);

		RoomInfo info = (RoomInfo) guest.received.get(1);
		assertSame(butler, info.getFacents().get("Butler"));
		// One Butler object is expected to serve under both facent names, Butler and
		// ResourceFacent.
		assertSame(butler, info.getFacents().get("ResourceFacent"));
		String[] resources = info.getResources();
		// Sorting means the check does not depend on the order getResources returns; the room's
		// Transporter counts as a resource beside the Piano.
		Arrays.sort(resources);
		assertArrayEquals(new String[] {"Piano", "Transporter"}, resources);
		ResourceKey key = (ResourceKey) guest.received.get(2);
		assertEquals("Piano", key.getResourceProxy().getName());
		// The proxy's room is the room's view, not the Room itself.
		assertSame(hall.getView(), key.getResourceProxy().getRoom());
		assertEquals("Harp", ((ResourceNotAvailable) guest.received.get(3)).getResourceName());
	}
}
