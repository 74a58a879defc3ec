package com.miralia.agent;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * An itinerary tells its listeners of the locations added and removed.
 */
public class ItineraryTest
{
	@Test
	public void listenersHearLocationsAddedAndRemoved() throws Exception
	{
		final Vector heard = new Vector();
		Itinerary itinerary = new Itinerary();
		itinerary.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				heard.add(e.getPropertyName() + " " + e.getOldValue() + " " + e.getNewValue());
			}
		});
		Location first = new Location("h", 1, "first");
		itinerary.addLocation(first);
		itinerary.addLocation(new Location("h", 1, "second"));
		assertTrue(itinerary.removeLocation(first));

		assertEquals(3, heard.size());
		assertEquals("removeLocation " + first + " null", heard.get(2));
		assertEquals(1, itinerary.getSize());

		// A clone's changes are its own: this itinerary's listeners are not told of them.
		Itinerary copy = (Itinerary) itinerary.clone();
		copy.addLocation(first);
		assertEquals(3, heard.size());
	}
}
