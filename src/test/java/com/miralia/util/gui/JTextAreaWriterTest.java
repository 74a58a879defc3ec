/*
 * Writes through each JTextAreaWriter entry point and through a PrintWriter wrapped around it,
 * then checks the area's text.
 */
package com.miralia.util.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/**
 * JTextAreaWriter appends what is written to its text area.
 */
public class JTextAreaWriterTest
{
	@Test
	public void appendsWhatIsWritten()
	{
		JTextArea area = new JTextArea();
		JTextAreaWriter writer = new JTextAreaWriter( area );
		writer.write( "abcdef".toCharArray(), 2, 3 );
		writer.write( "xyz", 1, 1 );
		writer.write( '!' );
		PrintWriter printer = new PrintWriter( writer );
		printer.println( 42 );
		printer.flush();
		// Offsets 2 to 4 of "abcdef" give "cde" and offset 1 of "xyz" gives "y", followed by "!"
		// and println's 42 with the platform line separator.
		assertEquals( "cdey!42" + System.lineSeparator(), area.getText() );
	}
}
