package com.miralia.util;

import java.awt.TextArea;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * OutputStream that appends whatever is written to an AWT TextArea.
 */
public class TextAreaOutputStream extends OutputStream {
    // Private internal stuff
    // --------------------------------------------------
    private TextArea area;          // Where to write the text

    //--------------------------------------------------
    // Constructor

public TextAreaOutputStream (TextArea a) {
	super();
	area = a;
} // end TextAreaOutputStream


//--------------------------------------------------
// Simple methods writes

public void write (int oneByte) {
	// Each byte becomes one char with no charset decoding, so only single-byte text shows as
	// written.
	area.append (String.valueOf ((char) oneByte));
} // end write


public void write (byte[] buffer, int offset, int length) {
	// inclusive end point
	int end = offset + length - 1;

	// restrict range to fit the array
	end = Math.min (buffer.length, end);

	// Capacity is the requested length; only indices offset through end are copied.
	StringBuffer sbuf = new StringBuffer (length);
	for (int i=offset; i <= end; ++i)
		// byte to char - this should be OK
		sbuf.append ((char) buffer[i]);

	area.append (sbuf.toString());

} // end write


public static void reassignSystemOut( TextArea textArea ) {
	TextAreaOutputStream textAreaStream;
	textAreaStream = new TextAreaOutputStream ( textArea );
	PrintStream printStream = new PrintStream (textAreaStream);
	// Replaces System.out for the whole JVM; all later output goes to the given area.
	System.setOut( printStream );

} // end reassignSystemOut


public static void reassignSystemErr( TextArea textArea ) {
	TextAreaOutputStream textAreaStream;
	textAreaStream = new TextAreaOutputStream ( textArea );
	PrintStream printStream = new PrintStream (textAreaStream);
	// Same as reassignSystemOut, but for System.err.
	System.setErr( printStream );

} // end reassignSystemErr


} // end TextAreaOutputStream
