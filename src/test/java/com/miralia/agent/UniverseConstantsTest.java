/*
 * Checks that UniverseConstants.main prints each constant as "name = value", comparing against the
 * singleton's getters, with the output captured by LocationTest.printedBy.
 */
package com.miralia.agent;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The built-in constants of the universe.
 */
public class UniverseConstantsTest
{
	@Test
	public void mainPrintsTheConstants()
	{
		String printed = LocationTest.printedBy(() -> UniverseConstants.main(new String[0]));
		UniverseConstants constants = UniverseConstants.getInstance();
		assertTrue(printed.contains("Butler = " + constants.getButlerName()), printed);
		assertTrue(printed.contains("Transporter = " + constants.getTransporterName()), printed);
		assertTrue(printed.contains("AgentProtocol = " + constants.getAgentProtocol()), printed);
		assertTrue(printed.contains("MailHostServer = " + constants.getMailHostServer()), printed);
	}
}
