/*
 * Exercises the small utility classes of com.miralia.util. Each test makes a few direct calls and
 * checks the results with assertions. printedBy captures what a class's own main or test method
 * writes to System.out, so that text can be searched for expected lines or for "FAIL". Tests that
 * need files work in a JUnit temporary folder.
 */
package com.miralia.util;

import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.AgentID;
import com.miralia.agent.OwnerID;
import com.miralia.agent.trade.TradableObject;
import com.miralia.agent.trade.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The small classes of com.miralia.util.
 */
public class SmallClassesTest
{
	/**
	 * Swaps System.out for a buffer while r runs and restores it in finally, even if r throws. The
	 * text is decoded with the platform's default charset.
	 */
	static String printedBy( Runnable r )
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setOut( new PrintStream( printed, true ) );
			r.run();
		}
		finally {
			System.setOut( out );
		}
		return printed.toString();
	}

	@Test
	public void facetsMainAndTypedVectorTest()
	{
		String facets = printedBy( () -> Facets.main( new String[0] ) );
		assertTrue( facets.contains( "String of object: Mars" ) );
		assertTrue( facets.contains( "Vector of object: [Venus, Pluto]" ) );
		assertTrue( facets.contains( "Number of object: 43" ) );

		String typed = printedBy( () -> TypedVector.test() );
		assertFalse( typed.contains( "FAIL" ), typed );
		assertTrue( typed.contains( "Test finished" ) );
	}

	@Test
	public void typedVectorRefusesOtherTypesAndCopiesIntoAFreshArray()
	{
		// A vector typed to Number takes both an Integer and a Double.
		Vector v = new TypedVector( Number.class, Arrays.asList( 1, 2.5 ) );
		assertThrows( IllegalArgumentException.class, () -> v.add( 0, "text" ) );
		assertThrows( IllegalArgumentException.class, () -> v.addAll( Arrays.asList( 3, "text" ) ) );
		// The constructor checks its initial elements as well as the later ones.
		assertThrows( IllegalArgumentException.class, () -> new TypedVector( Integer.class, Arrays.asList( "text" ) ) );
		Number[] copy = new Number[2];
		// copyInto fills the given array in element order.
		v.copyInto( copy );
		assertArrayEquals( new Number[] { 1, 2.5 }, copy );
	}

	@Test
	public void circularBufferOverwritesTheOldestOnceGrowthStops()
	{
		DynamicCircularBuffer buffer = new DynamicCircularBuffer();
		buffer.addCollection( Arrays.asList( "a", "b", "c" ) );
		// Index 0 is the newest entry: after a, b and c, it is "c".
		assertEquals( "c", buffer.getObject( 0 ) );
		buffer.setGrowthAllowed( false );
		// With growth off the buffer holds three, so adding "d" overwrites the oldest entry and
		// returns it.
		assertEquals( "a", buffer.addObject( "d" ) );
		// "e" and "f" displace "b" and "c", which come back oldest first; an empty addition
		// displaces nothing.
		assertEquals( Arrays.asList( "b", "c" ), buffer.addCollection( Arrays.asList( "e", "f" ) ) );
		assertEquals( Arrays.asList(), buffer.addCollection( Arrays.asList() ) );
		// toString lists entries newest first.
		assertEquals( "f, e, d", buffer.toString() );
		buffer.setGrowthAllowed( true );
		buffer.addObject( "g" );
		// With growth allowed again, "g" is added without dropping anything, and removeObject
		// takes the oldest entry, "d".
		assertEquals( "d", buffer.removeObject() );
		assertEquals( Arrays.asList( "g", "f" ), buffer.getCollection( 0, 2 ) );
		assertTrue( buffer.isInvariant() );
		// A buffer that may not grow and has no slots drops what is added.
		DynamicCircularBuffer none = new DynamicCircularBuffer();
		none.setGrowthAllowed( false );
		// Nothing stored was displaced, so the returned list is empty.
		assertEquals( Arrays.asList(), none.addCollection( Arrays.asList( "x" ) ) );
		assertTrue( none.isEmpty() );
	}

	/** A TreeNode with a name. */
	static class Node extends TreeNode
	{
		Node( String name )
		{
			setContent( name );
		}

		public String toString()
		{
			return (String) getContent();
		}
	}

	@Test
	public void treeNodeWalksChildrenBeforeSiblings()
	{
		Node fleet = new Node( "fleet" ), north = new Node( "north" ), ship = new Node( "ship" ), south = new Node( "south" );
		// addChild returns the added child, and add on that child appends a sibling, so south ends
		// up beside north under fleet.
		fleet.addChild( north ).add( south );
		north.addChild( ship ).addChild( new Node( "deck" ) ).add( new Node( "hold" ) );
		south.addChild( new Node( "boat" ) );
		StringBuffer walk = new StringBuffer();
		for( Enumeration e = fleet.elements(); e.hasMoreElements(); )
			walk.append( e.nextElement() ).append( ' ' );
		assertEquals( "fleet north ship deck hold south boat ", walk.toString() );
		assertSame( fleet, south.parent() );
		// In walk order fleet is 0, north 1, ship 2, deck 3, hold 4, south 5 and boat 6.
		assertEquals( 6, fleet.indexOfContent( "boat" ) );
		// Removing north takes its subtree with it, leaving fleet, south and boat, three nodes in
		// all.
		north.remove();
		assertSame( south, fleet.child() );
		assertEquals( 3, fleet.size() );
	}

	@Test
	public void tablesMapsAndEnumerations()
	{
		// One entry, for row "r" and column "c"; any other row or column gives the default "none".
		SparseTable table = new SparseTable( 2, 2, "none", new Object[][] { { "r", "c", "v" } } );
		assertEquals( "v", table.getEntry( "r", "c" ) );
		assertEquals( "none", table.getEntry( "r", "x" ) );
		assertEquals( "none", table.getEntry( "x", "c" ) );

		SimpleMap map = new SimpleMap();
		map.put( "Key", "first" );
		map.put( "Key", "second" );
		// The first value stored under a key wins, and lookup ignores case.
		assertEquals( "first", map.get( "KEY" ) );
		assertNull( map.get( "other" ) );

		ArrayEnumeration forward = new ArrayEnumeration( new Object[] { "1", "2" } );
		assertEquals( "1", forward.nextElement() );
		assertEquals( "2", forward.nextElement() );
		assertFalse( forward.hasMoreElements() );
		assertThrows( NoSuchElementException.class, () -> forward.nextElement() );
		ReverseArrayEnumeration backward = new ReverseArrayEnumeration( new Object[] { "1", "2" } );
		assertEquals( "2", backward.nextElement() );
		assertEquals( "1", backward.nextElement() );
		assertFalse( backward.hasMoreElements() );

		for( int i = 0; i < 100; i++ ) {
			// The assertion takes the arguments as a start and a span: every one of the hundred
			// draws must lie between 5 and 7.
			int r = Random.Integer( 5, 3 );
			assertTrue( r >= 5 && r < 8 );
		}
	}

	@Test
	public void copiesAndXmlGiveEqualObjects() throws Exception
	{
		Hashtable original = new Hashtable();
		original.put( "key", new Vector( Arrays.asList( 1, "two" ) ) );
		Object copy = Copy.of( original );
		assertEquals( original, copy );
		// The copy is deep: the nested Vector is a new object equal to the original.
		assertNotSame( original.get( "key" ), ( (Hashtable) copy ).get( "key" ) );
		// An object that Copy cannot copy gives null rather than an exception.
		assertNull( Copy.of( new Object() ) );

		TradableObject map = new TradableObject( "map" );
		AgentID alice = new AgentID( "alice", new OwnerID( "owner" ), "1" );
		// The transaction refers back to map, so map reaches itself through its trade history.
		map.addTransaction( new Transaction( alice, alice, map, null ) );
		TradableObject read = (TradableObject) XMLSerializer.fromXML( XMLSerializer.asXML( map ) );
		assertEquals( alice, read.getTradeHistory().getFirstTransaction().getSender() );
		// After the XML round trip the cycle closes on the same object, not on a second copy.
		assertSame( read, read.getTradeHistory().getFirstTransaction().getObject() );
	}

	@Test
	public void fileOperationCopiesADirectoryTree( @TempDir Path dir ) throws Exception
	{
		File source = new File( dir.toFile(), "source" );
		new File( source, "sub" ).mkdirs();
		Files.writeString( new File( source, "sub/a.txt" ).toPath(), "hello" );
		Files.writeString( new File( source, "empty.txt" ).toPath(), "" );
		File target = new File( dir.toFile(), "target" );
		Files.createDirectories( new File( target, "sub" ).toPath() );
		// The target file is longer than the source, so copyDir must replace its whole content; a
		// stale tail would fail the check below.
		Files.writeString( new File( target, "sub/a.txt" ).toPath(), "an older and longer text" );

		FileOperation.copyDir( source, target );
		assertEquals( "hello", Files.readString( new File( target, "sub/a.txt" ).toPath() ) );
		// Empty files are copied too.
		assertTrue( new File( target, "empty.txt" ).isFile() );
	}
}
