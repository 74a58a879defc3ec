/*
 * Runs MiraliaResource.main with user.home pointing at a JUnit temporary folder and System.out
 * captured, then checks the printed report and that the Miralia folder is left empty. Next it puts
 * a plain file in place of that folder and expects getMiraliaFile to throw a RuntimeException. It
 * also checks that getImageIcon gives null for a missing resource. Both user.home and System.out
 * are put back in finally blocks.
 */
package com.miralia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MiraliaResource's main writes, reads back and deletes a file in the user's Miralia folder,
 * here under a temporary home folder.
 */
public class MiraliaResourceTest
{
	@Test
	public void mainWritesReadsAndDeletesInTheMiraliaFolder( @TempDir Path home ) throws Exception
	{
		String userHome = System.getProperty( "user.home" );
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setProperty( "user.home", home.toString() );
			System.setOut( new PrintStream( printed, true ) );
			MiraliaResource.main( new String[0] );
		}
		finally {
			System.setOut( out );
			System.setProperty( "user.home", userHome );
		}
		assertTrue( printed.toString().contains( "This seems OK" ), printed.toString() );
		assertTrue( printed.toString().contains( "deleted successfully" ) );
		File folder = new File( home.toFile(), MiraliaResource.MIRALIA_PREF_FOLDER );
		assertTrue( folder.isDirectory() );
		// An empty folder means main deleted the file it wrote there.
		assertEquals( 0, folder.list().length );

		assertNull( MiraliaResource.getImageIcon( "/no/such/image.gif" ) );
		Files.delete( folder.toPath() );
		// A file with the folder's name means the Miralia path cannot be used as a folder.
		Files.writeString( folder.toPath(), "not a folder" );
		System.setProperty( "user.home", home.toString() );
		try {
			assertThrows( RuntimeException.class, () -> MiraliaResource.getMiraliaFile( "x" ) );
		}
		finally {
			System.setProperty( "user.home", userHome );
		}
	}
}
