/*
 * Parses a small plug-in text and walks the resulting Tag tree through findTag, child, findNextTag
 * and sibling. Along the way it checks tag names, attribute lookups, text and closing tags.
 */
package com.miralia.util.parse;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/**
 * TagParser building the Tag tree of a Sherlock plug-in.
 */
public class TagParserTest
{
	@Test
	public void parsesNamesAttributesTextAndNesting()
	{
		// Mixes double and single quotes, an attribute with no value, and quoted values containing
		// '<' and '>' that must not end the tag.
		String text = "<SEARCH name=\"Loopback\" action='http://127.0.0.1/s'>\n"
			+ "<INPUT NAME=\"q\" USER>\n"
			+ "<INTERPRET resultListStart=\"<!-- results -->\" resultItemEnd=\"</li>\">after\n"
			+ "</SEARCH>\n";
		Tag root = new TagParser(new ByteArrayInputStream(text.getBytes())).parseAllTags();

		// Everything parsed hangs under a root named "unknown".
		assertEquals("unknown", root.getName());
		// The tag is written SEARCH but found as "search", so tag lookup ignores case.
		Tag search = root.findTag("search");
		assertEquals("SEARCH", search.getName());
		assertEquals("Loopback", search.getAttribute("name"));
		assertEquals("http://127.0.0.1/s", search.getAttribute("action"));
		Tag input = (Tag) search.child();
		assertEquals("INPUT", input.getName());
		// The attribute is written NAME but read as "name", so attribute lookup ignores case too.
		assertEquals("q", input.getAttribute("name"));
		// An attribute given with no value reads as the empty string.
		assertEquals("", input.getAttribute("user"));
		Tag interpret = search.findNextTag("interpret");
		assertEquals("<!-- results -->", interpret.getAttribute("resultListStart"));
		assertEquals("</li>", interpret.getAttribute("resultItemEnd"));
		// The text after the tag, up to the next tag and including its newline, belongs to the
		// INTERPRET tag.
		assertEquals("after\n", interpret.getText());
		assertTrue(((Tag) interpret.sibling()).isClosing());
	}
}
