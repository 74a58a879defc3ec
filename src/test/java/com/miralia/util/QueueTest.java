package com.miralia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Queue's order, growth and timeouts.
 */
public class QueueTest
{
	@Test
	public void keepsOrderWhileGrowingAroundTheEnd() throws Exception
	{
		Queue queue = new Queue( 3 );
		queue.enter( "0" );
		queue.enter( "1" );
		assertEquals( "0", queue.retrieve() );
		// The next entries wrap around the end of the buffer and then make it grow.
		for( int i = 2; i < 10; i++ )
			queue.enter( String.valueOf( i ) );
		assertEquals( 9, queue.getRetrievable() );
		for( int i = 1; i < 10; i++ )
			assertEquals( String.valueOf( i ), queue.retrieve() );
		assertEquals( 0, queue.getRetrievable() );
	}

	@Test
	public void timeoutsAndBlocking() throws Exception
	{
		Queue queue = new Queue( 1, 1, "bounded" );
		assertThrows( InterruptedIOException.class, () -> queue.retrieve( 0 ) );
		long start = System.currentTimeMillis();
		assertThrows( InterruptedIOException.class, () -> queue.retrieve( 100 ) );
		assertTrue( System.currentTimeMillis() - start >= 90 );

		queue.enter( "a", 0 );
		assertThrows( InterruptedIOException.class, () -> queue.enter( "b", 0 ) );
		assertThrows( InterruptedIOException.class, () -> queue.enter( "b", 50 ) );

		// A blocked enter goes on once another thread retrieves.
		Thread retriever = new Thread( () -> {
			Wait.seconds( 0.1 );
			queue.retrieve();
		} );
		retriever.start();
		queue.enter( "b" );
		retriever.join();
		assertEquals( "b", queue.retrieve( 0 ) );

		// A blocked retrieve returns what another thread enters.
		Thread enterer = new Thread( () -> {
			Wait.seconds( 0.1 );
			queue.enter( "c" );
		} );
		enterer.start();
		assertEquals( "c", queue.retrieve( 5000 ) );
		enterer.join();

		assertThrows( IllegalArgumentException.class, () -> new Queue( 5, 3, "" ) );
		assertThrows( IllegalArgumentException.class, () -> new Queue( 0 ) );
	}

	/** Waits until each thread that is still alive blocks in the queue. */
	static void awaitWaiting( Thread... threads ) throws InterruptedException
	{
		for( Thread t : threads )
			while( t.isAlive() && t.getState() != Thread.State.WAITING )
				Thread.sleep( 5 );
	}

	@Test
	public void blockedThreadsWakeOnlyForTheirTurn() throws Exception
	{
		// Two enterers wait on a full queue. One retrieve lets one in; its entry must not let the
		// other overwrite it.
		Queue full = new Queue( 1, 1, "full" );
		full.enter( "x" );
		Thread a = new Thread( () -> full.enter( "a" ) ), b = new Thread( () -> full.enter( "b" ) );
		a.start();
		b.start();
		awaitWaiting( a, b );
		assertEquals( "x", full.retrieve( 0 ) );
		while( a.isAlive() && b.isAlive() )
			Thread.sleep( 5 );
		awaitWaiting( a, b );
		HashSet entered = new HashSet();
		entered.add( full.retrieve( 0 ) );
		entered.add( full.retrieve( 5000 ) );
		assertEquals( new HashSet( Arrays.asList( "a", "b" ) ), entered );

		// Two retrievers wait on an empty queue. One entry serves one; the other must not take an
		// empty slot when the first one's retrieve wakes it.
		Queue empty = new Queue();
		Vector retrieved = new Vector();
		Thread c = new Thread( () -> retrieved.add( empty.retrieve() ) ), d = new Thread( () -> retrieved.add( empty.retrieve() ) );
		c.start();
		d.start();
		awaitWaiting( c, d );
		empty.enter( "c" );
		while( c.isAlive() && d.isAlive() )
			Thread.sleep( 5 );
		awaitWaiting( c, d );
		empty.enter( "d" );
		c.join();
		d.join();
		assertEquals( new HashSet( Arrays.asList( "c", "d" ) ), new HashSet( retrieved ) );
		assertEquals( 0, empty.getRetrievable() );
	}
}
