/*
 * Checks that Location turns each written form of a location into a host, a port and a room, and
 * that its main prints each sample next to what it parsed to. printedBy swaps System.out for a
 * buffer around one call. UniverseConstantsTest reuses printedBy.
 */
package com.miralia.agent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;

import org.junit.jupiter.api.Test;

/**
 * Locations written as strings and URLs.
 */
public class LocationTest
{
	/**
	 * Runs a main and returns what it printed.
	 */
	static String printedBy(Runnable main)
	{
		// The PrintStream flushes on each println, so the buffer holds all output by the time run
		// returns.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			main.run();
		} finally {
			// Restoring in finally keeps a main that throws from leaving later tests printing into
			// the buffer.
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void mainPrintsEverySampleParsed()
	{
		String printed = printedBy(() -> Location.main(new String[0]));
		// The two lines are joined by the platform's line separator, so the parsed form must
		// directly follow its source line, with the platform segment dropped.
		assertTrue(printed.contains("LocationString: testhost.example:20500/platform/room"
			+ System.lineSeparator() + "Parsed to:      atp://testhost.example:20500/room"), printed);
		assertTrue(printed.contains("Room:           FirstRoom"), printed);
		// A null parsed form would mean that one of the samples failed to parse.
		assertFalse(printed.contains("Parsed to:      null"), printed);
	}

	@Test
	public void everyWrittenFormGivesHostPortAndRoom() throws Exception
	{
		String[][] forms = {
			{"atp://h:1/r", "h", "1", "r"},
			{"atp://h:1", "h", "1", "FirstRoom"},
			{"atp://h/r", "h", "-1", "r"},
			{"h:1/r", "h", "1", "r"},
			{"h:1", "h", "1", "FirstRoom"},
			{"h/r", "h", "-1", "r"},
			{"h", "h", "-1", "FirstRoom"},
		};
		for (int i = 0; i < forms.length; i++) {
			Location parsed = Location.parseString(forms[i][0]);
			// The input string is the failure message, so a failing row names itself.
			assertEquals(new Location(forms[i][1], Integer.parseInt(forms[i][2]), forms[i][3]), parsed, forms[i][0]);
		}
		assertEquals(new Location("h", 1, "r"), new Location("h", 1, "r").clone());
		// A port after the room, a port that is not a number, and more than two path segments each
		// give null rather than throwing.
		assertNull(Location.parseString("h/r:1"));
		assertNull(Location.parseString("h:x/r"));
		assertNull(Location.parseString("h:1/p/r/s"));

		assertEquals("/room", new Location(new URL("http://h:12/room")).getRoomName());
		assertEquals("/room", new Location(new URL("http://h:12/room/sub")).getRoomName());
		assertEquals(12, new Location(new URL("http://h:12/room")).getPort());
	}
}
