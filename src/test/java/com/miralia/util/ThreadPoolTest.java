/*
 * Checks that a pool of size two never runs more than two of four scheduled tasks at once. Each
 * task records the running count, signals a semaphore and then blocks on a latch. This lets the
 * test see that only two start before it releases them all and waits for four finishes.
 */
package com.miralia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * ThreadPool runs scheduled Runnables on at most its size of threads.
 */
public class ThreadPoolTest
{
	@Test
	public void runsOnAtMostItsSizeOfThreads() throws Exception
	{
		ThreadPool pool = new ThreadPool( 2 );
		AtomicInteger running = new AtomicInteger();
		AtomicInteger most = new AtomicInteger();
		Semaphore started = new Semaphore( 0 );
		CountDownLatch release = new CountDownLatch( 1 );
		CountDownLatch done = new CountDownLatch( 4 );
		for( int i = 0; i < 4; i++ ) {
			pool.schedule( () -> {
				// Raises most to the current running count, so it holds the highest number of
				// tasks ever in flight together; with two threads it should end at 2.
				most.accumulateAndGet( running.incrementAndGet(), Math::max );
				started.release();
				try {
					release.await();
				}
				catch( InterruptedException e ) {
				}
				running.decrementAndGet();
				done.countDown();
			} );
		}
		assertTrue( started.tryAcquire( 2, 5, TimeUnit.SECONDS ) );
		// A third start within 200 ms would mean a third thread runs while the first two still
		// block on the latch.
		assertFalse( started.tryAcquire( 1, 200, TimeUnit.MILLISECONDS ) );
		release.countDown();
		assertTrue( done.await( 5, TimeUnit.SECONDS ) );
		assertEquals( 2, most.get() );
		assertTrue( pool.isFull() );
	}
}
