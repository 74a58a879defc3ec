/*
 * Exercises TradableObjectList, a set with a fixed maximum size that the tests expect to answer by
 * rating, content and profile. They also check three other behaviours: evicting the lowest-rated
 * member when a better candidate arrives at a full set, refusing content it already holds
 * regardless of case, and reporting each add or remove with the element's index. The helper rated
 * builds objects with a rating and no profile. The helper listen attaches a listener that writes
 * each element event into a Vector, so event order can be compared to a plain list.
 */
package com.miralia.agent.trade;

import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.event.VectorChangeEvent;
import com.miralia.agent.event.VectorChangeListener;
import java.util.Arrays;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/**
 * Tests the bounded, rated TradableObjectList and the rules of TradableObjectSet.
 */
class TradableObjectListTest {

	private static TradableObject rated(String content, float rating) {
		// The null second argument is the profile slot, so these objects are found by content or
		// rating, not by matching.
		return new TradableObject(content, null, rating);
	}

	/** Records each event as "added i content" or "removed i content". */
	private static Vector listen(TradableObjectSet set) {
		Vector log = new Vector();
		set.addVectorChangeListener(new VectorChangeListener() {
			// Whole-vector events are ignored; only element-level adds and removes are logged.
			public void vectorChanged(VectorChangeEvent e) {
			}
			public void elementAdded(VectorChangeEvent e) {
				log.addElement("added " + e.getIndex() + " " + ((TradableObject) e.getElement()).getContent());
			}
			public void elementRemoved(VectorChangeEvent e) {
				log.addElement("removed " + e.getIndex() + " " + ((TradableObject) e.getElement()).getContent());
			}
		});
		return log;
	}

	@Test
	void boundedRatedSetAnswersQueries() {
		TradableObjectList list = new TradableObjectList(3);
		TradableObject apple = rated("apple", 0.5f);
		TradableObject plum = rated("plum", 0.8f);
		TradableObject fig = rated("fig", 0.6f);
		// The && short-circuits, so a refused add skips the adds after it and the assertion fails
		// at once.
		assertTrue(list.add(apple) && list.add(plum) && list.add(fig));

		assertEquals(3, list.getSize());
		assertSame(plum, list.getHighestRated());
		assertSame(apple, list.getLowestRated());
		// getRated(i) indexes members by descending rating: plum 0.8, fig 0.6, apple 0.5; index 3
		// lies past the three members and yields null.
		assertSame(plum, list.getRated(0));
		assertSame(fig, list.getRated(1));
		assertSame(apple, list.getRated(2));
		assertNull(list.getRated(3));
		// Profile("fig") gives MAX_MATCH only to the object whose content equals "fig", so fig is
		// the single best match.
		assertSame(fig, list.getBestMatching(new Profile("fig")));
		assertSame(apple, list.getTradableObjectOf("apple"));
		// getRandom must return a current member, which indexOf then finds at a non-negative
		// position.
		assertTrue(list.indexOf(list.getRandom()) >= 0);
	}

	@Test
	void fullSetEvictsLowestOnlyForGoodEnoughCandidate() {
		TradableObjectList list = new TradableObjectList(2);
		TradableObject unrated = new TradableObject("unrated");
		// An object built without a rating enters while the set still has room.
		list.add(unrated);
		list.add(rated("good", 0.7f));
		// With the set full, fair at 0.3 is taken and the unrated object is evicted, so an unrated
		// member counts as lower than any rating.
		assertTrue(list.add(rated("fair", 0.3f)));
		assertFalse(list.contains(unrated));
		// poor at 0.1 rates below the lowest member (fair, 0.3), so it is refused and the size
		// stays at the maximum of two.
		assertFalse(list.add(rated("poor", 0.1f)));
		assertEquals(2, list.getSize());
		assertNull(list.getTradableObjectOf("poor"));
	}

	@Test
	void duplicateIsRefusedWithoutShrinkingTheSet() {
		TradableObjectList list = new TradableObjectList(2);
		list.add(rated("apple", 0.2f));
		// APPLE is refused as a duplicate of apple although its rating is higher and a slot is
		// still free.
		assertFalse(list.add(rated("APPLE", 0.5f)));
		list.add(rated("pear", 0.4f));
		Vector log = listen(list);
		// Pear at 0.9 would beat apple at 0.2, yet the duplicate check wins: no eviction happens,
		// so the listener logs no remove.
		assertFalse(list.add(rated("Pear", 0.9f)));
		assertEquals(2, list.getSize());
		assertTrue(log.isEmpty());
	}

	@Test
	void eventsCarryTheElementIndex() {
		TradableObjectList list = new TradableObjectList(3);
		Vector log = listen(list);
		list.add(rated("a", 0.5f));
		list.add(rated("b", 0.2f));
		list.add(rated("c", 0.8f));
		// Indices follow insertion position, not rating: a, b and c sit at 0, 1 and 2. Adding d to
		// the full set removes the lowest, b at 0.2 (index 1), then appends d at index 2 after a
		// and c.
		list.add(rated("d", 0.9f));
		list.removeElementAt(0);
		assertEquals(Arrays.asList("added 0 a", "added 1 b", "added 2 c",
			"removed 1 b", "added 2 d", "removed 0 a"), log);
	}
}
