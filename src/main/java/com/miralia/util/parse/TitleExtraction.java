/*
 * Finds the text between the first "<title>" and the next "</title>" in a URL, file or byte
 * stream. Tags match in any case, and the result comes back lowercased and trimmed. The URL and
 * File entry points open a stream, delegate, and close it in finally. findTitle calls readUntil
 * twice, first to skip past the opening tag and then to collect the title.
 */
package com.miralia.util.parse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.net.URL;

public class TitleExtraction
{
	public static String getTitle(URL url) throws IOException {
		InputStream in = url.openConnection().getInputStream();
		try { return getTitle(in); } finally { in.close(); }
	}
	public static String getTitle(File file) throws IOException {
		// An unreadable file gives null rather than an exception.
		if (!file.canRead()) return null;
		InputStream in = new FileInputStream(file);
		try { return getTitle(in); } finally { in.close(); }
	}
	public static String getTitle(InputStream input) throws IOException {
		return findTitle(new PushbackReader(new BufferedReader(new InputStreamReader(input)),8));
	}
	public static String findTitle(PushbackReader in) throws IOException {
		readUntil(in, "<title>");
		String title = readUntil(in, "</title>").toString();
		return title.trim(); // strip whitespace
	}

// search <<target>> in text and consume it, return everything before the target (lowercased)
	public static StringBuffer readUntil(PushbackReader in, String target) throws IOException {
		// Input chars are lowercased before comparison, so the target must be too for matching to
		// ignore case.
		target = target.toLowerCase();
		StringBuffer sb = new StringBuffer();
		int c;
		while (true) {
			c = in.read();
			// If the stream ends first, everything read so far is returned, so a missing
			// "</title>" yields the rest of the document.
			if (c == -1) return sb;
			c = Character.toLowerCase((char)c);
			sb.append((char)c);
			if (c == target.charAt(0)) {
				int targetIndex = 1;
				while (targetIndex < target.length()) {
					c = in.read();
					if (c == -1) return sb;
					c = Character.toLowerCase((char) c);
					sb.append((char)c);
					if (c != target.charAt(targetIndex)) break;
					targetIndex++;
				} // while!
				if (targetIndex >= target.length()) {
					// For "</title>" the buffer ends with those 8 chars, so cutting 8 leaves only
					// the text before it.
					sb.setLength(sb.length()-target.length()); // remove the target
					return sb;
				}
			}
		}
	}
}
