package com.miralia.util.parse;

import com.miralia.util.Log;
import com.miralia.util.LogTopic;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;
import gnu.regexp.REMatchEnumeration;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Parses tags out of a stream with gnu.regexp and links them into a Tag tree under a synthetic
 * root.
 */
public class TagParser implements RegularExpressions
{
	static LogTopic debug = Log.topic("TagParser");
	static LogTopic error = Log.topic("TagParser Error");
	InputStream input;
	
	// regular expressions; these can be preloaded for performance
	RE tagExp;
	RE keyValExp;
	RE loneKeyExp;
	RE tagTypeExp;
	RE isClosingExp;
	RE isExp;
	RE quotedExp;
	
	

	/**
	 * Failures are only logged; the constructor still returns and any pattern not yet built stays
	 * null.
	 */
	private void initExpressions() {
		try {
			this.keyValExp 	 =	new RE(KeyIsValue, RE.REG_DOT_NEWLINE);
			// Group 1 is the tag, group 2 the text after it up to the next '<'.
			this.tagExp		 =	new RE("(" + HTMLTag + ")([^<]*)", RE.REG_DOT_NEWLINE);
			// 	a lone key does not have any / or = but must be preceded by whitespace, so 
			//	we may jump past the tagname; it does not end on regular word chars: a-z,0-9 or _
			//	followed by something else (quote, punctionation, whatever)
			this.loneKeyExp  =	new RE("\\s+(\\w+)[^\\w=]", RE.REG_DOT_NEWLINE);
			// Anchored; the optional '/' lets the name of a closing tag be read too.
			this.tagTypeExp  =	new RE("^</?(\\w+)", RE.REG_DOT_NEWLINE);
			this.isClosingExp  =  new RE("^</", RE.REG_DOT_NEWLINE);
			this.isExp  =  			new RE("\\s*=\\s*");
			// Greedy, and either quote type may sit at each end: in a'b'c"d" it spans from the
			// first quote to the last.
			this.quotedExp  =  	new RE("[\"'](.*)[\"']");
		}
		catch (REException ex) {
			error.print("Internal error: could not create regular expression in TagParser.initExpressions. Check the code!");
			error.println(ex);
		} // catch
		catch (IllegalArgumentException ex) {
			error.println("Illegal Argument in TagParser()??");
		} // catch

	}
	
	public TagParser(String filename) throws FileNotFoundException {
		this(new BufferedInputStream(new FileInputStream(filename)));
	}
	
	public TagParser(InputStream in){
			debug.hide();
			this.input = in;
			initExpressions();
	  }

	/**
	 * parseAllTags()
	 *
	 *	*Logically* create a tree structure from all those 
	 *  the tags, from first to last, the backLink being the
	 * open tag that surrounds the current tag
	 */
	public Tag parseAllTags() {
		Tag curTag = null;
		Tag firstTag = new Tag();
		REMatchEnumeration matches = this.tagExp.getMatchEnumeration(input);
		while (matches.hasMoreElements()) {
			// The first pass consumes no match, so firstTag stays a root named "unknown" and every
			// parsed tag hangs below it.
			if (curTag == null) {
				// first tag, root element of tree
				curTag = firstTag;
			} else {
				// other tags are children of the previous tag
				Tag child = curTag.add(new Tag());
				// curTag becomes the tag just parsed, or for a closing tag the open tag it
				// matched, so the next tag attaches there.
				curTag    = parseTag(matches.nextMatch(), child);
			}
		}
		return firstTag;
	}

	/**
	 * parseTag.
	 *
	 * initialise non-known parameters in tagElem as far as possible
	 * and return parent tag update with open tag
	 *
	 * e.g. we return firstTag for the following:
	 *   <html>
	 *  	<head
	 *  	 ...
	 *      </head>
	 *      <body>
	 *  		...
	 *  	</body>
	 *  </html>
	 *
	 */
	private Tag parseTag(REMatch tag, Tag tagElem) {
		String tagLine= tag.toString(1);
		String tagName= getType(tagLine);
		tagElem.setName(tagName);
		if (isClosing(tagLine)) {
			debug.print("Closing tag <" + tagName + ">");
		} else {
			debug.print("Opening tag <" + tagName + ">");
		}
		// Attributes are read for closing tags as well.
		fillAttributes(tagLine, tagElem);
		if (isClosing(tagLine)) {
			// closing tag, return the parent
			// find the open tag matching it
			// this will change the tree structure a bit!
			// the open tag returned is not related to the parent
			// but the closing tag is ?!
			Tag openTag = tagElem.close(tagName);
			// An unmatched closing tag is returned itself, so the following tags attach under it.
			if (openTag == null) {
				error.println(tagName + " tag closes without opening tag.");
				// do something quick & dirty
				return tagElem;
			}
			return openTag;
		}
		// Only opening tags get text; closing tags keep null.
		String text = tag.toString(2);
		// careful not to throw out tag names
		tagElem.setText(text);
		debug.println(text); // same as group(2)
		return tagElem;
	}

	/**
	 * getType()
	 *
	 *	extract tag name
	 */
	private String getType(String tagLine) {
		REMatch tagMatch = this.tagTypeExp.getMatch(tagLine);
		// Same fallback as the default name in Tag.
		if (tagMatch == null) return "unknown";
		return tagMatch.toString(1); // tag type
	}

	/**
	 * isClosing()
	 *
	 */
	private boolean isClosing(String tagLine)
	{
		REMatch tagMatch = this.isClosingExp.getMatch(tagLine);
		return (tagMatch != null);
	}

  /**
   * fillAttributes
   *
   */
  private void fillAttributes(String tagLine, Tag tagElem) {
	REMatch match;
	// Collapses whitespace around '=' so "key = value" reads as "key=value".
	String newLine = isExp.substituteAll(tagLine, "=");
	REMatchEnumeration tagMatches = keyValExp.getMatchEnumeration(newLine);
	int cnt = 1;
	while (tagMatches.hasMoreElements()) {
		match = tagMatches.nextMatch();
		tagElem.putAttribute(stripQuotes(match.toString(1)),
							stripQuotes(match.toString(2)));
		debug.print(cnt++ +".  ");
		debug.println("Key = " + match.toString(1) + "; Value = " +
								  match.toString(2));
	}
	// Quoted text becomes XXX so that words inside quotes are not taken as lone keys.
	String newLine2 = quotedExp.substituteAll(newLine, "XXX");
	// Only the first lone key is stored, with an empty string as its value.
	match = loneKeyExp.getMatch(newLine2);
	if (match != null) {
		tagElem.putAttribute(match.toString(1), "");
		debug.println("Lone key: " + match.toString(1));
	}
  }

	private String stripQuotes(String quoted) {
		REMatch noQuotes = this.quotedExp.getMatch(quoted);
		// Unquoted input is returned unchanged.
		if (noQuotes == null) return quoted;
		return noQuotes.toString(1);
	}


	public static void main(String[] arg) {
		// in case of no file present, we assume this stuff
		String filename = "C:\\Projects\\Parse\\Sherlock\\AltaVista-nl.src";
		String defName = "examplecorp";

		// An argument starting with '-' is not taken as a file name.
		if (arg.length > 0 && ! arg[0].startsWith("-")) filename = arg[0];

		TagParser tagParser = null;

		try {
			tagParser = new TagParser(filename);
		}
		catch(FileNotFoundException ex) {
			System.err.println("Could not open file '"+filename+"'.");
			System.err.println("Exiting.");
			System.exit(1);
		}

		Tag parentTag = tagParser.parseAllTags();
		parentTag.printAll(" ");
	} // main

} // TagParser
