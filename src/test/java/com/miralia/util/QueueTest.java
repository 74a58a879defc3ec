package com.miralia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InterruptedIOException;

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
}
