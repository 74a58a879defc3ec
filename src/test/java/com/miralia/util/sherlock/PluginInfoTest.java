/*
 * Builds a PluginInfo from a parsed SEARCH tag with one user input and one fixed input, then
 * checks its name, its host and the query URL it makes.
 */
package com.miralia.util.sherlock;

import static org.junit.jupiter.api.Assertions.*;

import com.miralia.util.parse.TagParser;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/**
 * PluginInfo reading a plug-in parsed by TagParser.
 */
public class PluginInfoTest
{
	/**
	 * Only the action varies, so the same inputs q and lang are checked both with and without a
	 * query already in the action.
	 */
	private static PluginInfo plugin(String action) throws IncompatiblePluginException
	{
		String text = "<SEARCH name=\"Loopback\" method=\"GET\" action=\"" + action + "\">\n"
			+ "<INPUT NAME=\"q\" USER>\n<INPUT NAME=\"lang\" VALUE=\"en\">\n</SEARCH>\n";
		return new PluginInfo(new TagParser(new ByteArrayInputStream(text.getBytes())).parseAllTags());
	}

	@Test
	public void buildsQueryUrlFromSearchAndInputTags() throws Exception
	{
		PluginInfo info = plugin("http://127.0.0.1:8089/search");
		assertEquals("Loopback", info.getName());
		assertEquals("http://127.0.0.1:8089", info.getHost());
		// The user term goes into q encoded, space as %20 and plus as %2b, and the fixed lang=en
		// follows in tag order.
		assertEquals("http://127.0.0.1:8089/search?q=java%20beans%2b&lang=en",
			info.getQueryURL("java beans+").toString());
		// An action that already has a query keeps it, and the inputs are appended after an
		// ampersand.
		assertEquals("http://127.0.0.1:8089/cgi?db=web&q=java&lang=en",
			plugin("http://127.0.0.1:8089/cgi?db=web").getQueryURL("java").toString());
	}
}
