package com.miralia.util.parse;

public interface RegularExpressions
{
	// logical or:
	String OR	= 	"|";
	
	// string, single or double quoted, ungreedy
	String doubleQuoted = "\".*?\"";
	String singleQuoted = "'.*?'";
	/**
	 * Not wrapped in a group, so put it inside one before joining it with more pattern text, as
	 * HTMLTag and KeyIsValue do.
	 */
	String quotedString = singleQuoted + OR + doubleQuoted;
	
	String word	= "\\w+";

	// any 'things', quoted elements might not end prematurely!
	String HTMLTag = 	"<(?:" + quotedString + OR 
								+ "[^\"'>])*" +
						">";

	// key=value, where key is either a word, single quoted text or double quoted text
	// followed by any amount of whitespace, a '=' and again any amount of whitespace
	// followed by a keyword or a single or double quoted element
	String KeyIsValue = "(" + word + OR + quotedString + ")\\s*=\\s*(" + word + OR + quotedString + ")";

}

 // RegularExpressions
