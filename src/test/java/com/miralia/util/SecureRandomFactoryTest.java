package com.miralia.util;

import static org.junit.jupiter.api.Assertions.*;

import iaik.security.random.MetaSeedGenerator;

import java.awt.Robot;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SecureRandomFactory reads the seed file only on its first use in a VM, and the platform
 * tests use it too, so it runs in a child JVM, started from the main below, with its home
 * folder in a temporary folder.
 */
public class SecureRandomFactoryTest
{
	static final String STORED = "seed of an earlier run";

	/**
	 * Prints two numbers and the start of the seed the generator was given, moves the mouse over
	 * a registered frame until it is reseeded, and exits.
	 */
	public static void main( String[] args ) throws Exception
	{
		SecureRandom random = SecureRandomFactory.getSecureRandom();
		System.out.println( "numbers differ: " + ( random.nextLong() != random.nextLong() ) );
		System.out.println( "seeded with: " + new String( new MetaSeedGenerator().getSeed(), 0, STORED.length(), "US-ASCII" ) );
		CountDownLatch reseeded = new CountDownLatch( 1 );
		Log.addLogListener( entry -> {
			if( entry.message.startsWith( "!! Reseeded" ) )
				reseeded.countDown();
		} );
		JFrame frame = new JFrame( "SecureRandomFactoryTest" );
		frame.setBounds( 0, 0, 300, 300 );
		frame.setVisible( true );
		SecureRandomFactory.addEventSource( frame );
		Robot robot = new Robot();
		for( int i = 0; i < 3000 && reseeded.getCount() > 0; i++ ) {
			robot.mouseMove( 50 + i % 200, 50 + i * 7 % 200 );
			Thread.sleep( 10 );
		}
		frame.dispose();
		System.exit( 0 );
	}

	@Test
	public void seedsFromTheFileReseedsFromTheMouseAndSavesTheSeed( @TempDir Path home ) throws Exception
	{
		File seedFile = new File( home.toFile(), MiraliaResource.MIRALIA_PREF_FOLDER + "/" + SecureRandomFactory.SEEDSTORE_FILE );
		seedFile.getParentFile().mkdirs();
		Files.writeString( seedFile.toPath(), STORED );
		File output = new File( home.toFile(), "output.txt" );
		Process child = new ProcessBuilder( System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java",
			"-Duser.home=" + home, "-cp", System.getProperty( "java.class.path" ), SecureRandomFactoryTest.class.getName() )
			.redirectErrorStream( true ).redirectOutput( output ).start();
		boolean ended = child.waitFor( 60, TimeUnit.SECONDS );
		child.destroyForcibly();
		String printed = Files.readString( output.toPath() );
		assertTrue( ended, printed );
		assertEquals( 0, child.exitValue(), printed );
		assertTrue( printed.contains( "numbers differ: true\n" ), printed );
		assertTrue( printed.contains( "seeded with: " + STORED + "\n" ), printed );
		assertTrue( printed.contains( "SecureRandomFactory: !! Reseeded the secure random generator\n" ), printed );
		// MiraliaSecRandom stored a new seed when the VM exited
		assertEquals( MiraliaSecRandom.SEEDSTORESIZE, seedFile.length(), printed );
	}
}
