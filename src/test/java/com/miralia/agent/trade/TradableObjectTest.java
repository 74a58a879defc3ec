/*
 * Checks TradableObject as a bean and as a trade record. Its content, named properties and rating
 * fire property change events, and matching goes through its profile. Transactions are kept in a
 * TradingHistory that stores the rating at the time of each trade. A clone must stand apart from
 * the original in properties, rating, history, profile and listeners. The helper count walks an
 * Enumeration to size a history.
 */
package com.miralia.agent.trade;

import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.AgentID;
import com.miralia.agent.Location;
import com.miralia.agent.OwnerID;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/**
 * Tests TradableObject with its Transactions, TradingHistory and clones.
 */
class TradableObjectTest {

	private static int count(Enumeration e) {
		int n = 0;
		// The loop's update clause calls nextElement, so each pass consumes one element while n
		// counts it.
		for (; e.hasMoreElements(); e.nextElement()) {
			n++;
		}
		return n;
	}

	@Test
	void objectCarriesContentRatingProfilePropertiesAndHistory() {
		TradableObject map = new TradableObject("map", new Profile("chart"), 0.4f);
		Vector names = new Vector();
		// Adding transactions must fire no event, since the expected names are only content,
		// region and rating.
		map.addPropertyChangeListener(e -> names.addElement(e.getPropertyName()));
		map.setContent("old map");
		map.setProperty("region", "north");
		// match delegates to the profile, which compares "chart" with the other object's content.
		assertEquals(Matchable.MAX_MATCH, map.match(new TradableObject("chart")));
		assertEquals(Matchable.NO_MATCH, map.match(new TradableObject("boat")));
		assertFalse(new TradableObject("x").isRated());

		OwnerID owner = new OwnerID("owner");
		AgentID alice = new AgentID("alice", owner, "1");
		AgentID bob = new AgentID("bob", owner, "1");
		Transaction first = new Transaction(alice, bob, map, new Location("localhost", "market"));
		map.addTransaction(first);
		map.setRating(0.9f);
		Transaction second = new Transaction(bob, alice, map, null);
		// second is made after setRating(0.9), first before it, so each transaction keeps the
		// rating of its own moment: 0.4 and 0.9.
		map.addTransaction(second);

		assertEquals(Arrays.asList("content", "region", "rating"), names);
		assertEquals(0.4f, first.getObjectRating());
		assertEquals(0.9f, second.getObjectRating());
		// The history returns the newest transaction as the first and the oldest as the last.
		assertSame(second, map.getTradeHistory().getFirstTransaction());
		assertSame(first, map.getTradeHistory().getLastTransaction());
	}

	@Test
	void cloneStandsApartFromOriginal() throws Exception {
		TradableObject original = new TradableObject("map", new Profile("chart"), 0.5f);
		original.setProperty("region", "north");
		original.addTransaction(new Transaction(new AgentID("a", new OwnerID("o"), "1"),
			new AgentID("b", new OwnerID("o"), "1"), original, null));
		Vector events = new Vector();
		original.addPropertyChangeListener(e -> events.addElement(e));

		TradableObject copy = (TradableObject) original.clone();
		copy.setProperty("region", "south");
		copy.setRating(0.1f);
		// Re-adding the copy's own first transaction gives the copy two entries while the original
		// keeps one, so the histories are not shared and a repeated transaction is still recorded.
		copy.addTransaction(copy.getTradeHistory().getFirstTransaction());

		assertEquals("north", original.getProperty("region"));
		assertEquals(0.5f, original.getRating());
		assertEquals(1, count(original.getTradeHistory().elements()));
		assertEquals(2, count(copy.getTradeHistory().elements()));
		// The profile is copied too, so the two objects hold distinct Matchable instances.
		assertNotSame(original.getMatchable(), copy.getMatchable());
		assertTrue(events.isEmpty(), "the original's listener heard the clone");
	}
}
