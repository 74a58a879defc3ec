package com.miralia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SwingExample opens its windows. It takes over System.out and System.err, so it runs in a
 * child JVM, started from the main below.
 */
public class SwingExampleTest
{
	/**
	 * Runs the example, then prints the titles of the frames it shows and exits.
	 */
	public static void main( String[] args ) throws Exception
	{
		PrintStream out = System.out;
		SwingExample.main( args );
		SwingUtilities.invokeAndWait( () -> {
			for( Frame f : Frame.getFrames() )
				if( f.isShowing() )
					out.println( "showing: " + f.getTitle() );
		} );
		out.flush();
		System.exit( 0 );
	}

	@Test
	public void opensItsWindows( @TempDir Path dir ) throws Exception
	{
		File output = new File( dir.toFile(), "output.txt" );
		Process child = new ProcessBuilder( System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty( "java.class.path" ), SwingExampleTest.class.getName() )
			.redirectErrorStream( true ).redirectOutput( output ).start();
		boolean ended = child.waitFor( 30, TimeUnit.SECONDS );
		child.destroyForcibly();
		String printed = Files.readString( output.toPath() );
		assertTrue( ended, printed );
		assertEquals( 0, child.exitValue(), printed );
		assertTrue( printed.contains( "showing: SwingExample\n" ), printed );
		assertTrue( printed.contains( "showing: Graph\n" ), printed );
		assertTrue( printed.contains( "showing: SelectiveLog SwingExample\n" ), printed );
	}
}
