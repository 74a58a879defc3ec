package com.miralia.util;

/**
* A ThreadPool. The purpose of this class is to allow recycling
* of Threads.
*/
public class ThreadPool implements Runnable {

	/** The default size of the ThreadPool to use. */
	public static final int DEFAULT_SIZE = 50;

	/** The instance of the ThreadPool. */
	private static ThreadPool instance = null;

	/** For debugging purposes. */
	private static LogTopic output = Log.topic( "ThreadPool" );

	/** The size of the pool to use. */
	private int size;

	/** The current number of Threads. */
	private int count;

	/** The service commitments. Runnables that wait for a ReusableThread
	 * that will get called. */
	private Queue runnables;

	/** The currently available threads. */
	private Queue threads;

	/**
	* Inner class that can be reused without destroying the Thread.
	*
	* This Thread will sleep until a Runnable is issued through its
	* start method.
	*/
	public static class ReusableThread extends Thread {

		/** The Runnable that is currently running. */
		Runnable runningThread;

		/** The runables that are scheduled for this thread. */
		Queue runnables;

		/** Reference to our pool. */
		private final ThreadPool pool;

		/**
		* Put this thread back on the pool, then run the next Runnable
		* handed to it.
		*/
		@Override
		public void run() {

			// The worker re-queues itself before each wait, so it is offered work only after
			// finishing the previous runnable.
			while ( true ) {

				pool.queueThread( this );
				runningThread = awaitRunnable();

				try {
					runningThread.run();
				}

				catch ( Throwable e ) {
					System.err.println( "Exception occurred while running "+runningThread );
					e.printStackTrace();
				}

				// Dropped so the finished runnable is not held while the worker waits.
				runningThread = null;
			}

		}


		/**
		* Start the thread. This is done while running in another thread,
		* started by the ThreadPool.
		*/
		public void start( Runnable aThreadToRun ) {
			// This overload only queues the runnable for this already running worker. The
			// no-argument Thread.start is what begins run.
			runnables.enter( aThreadToRun );
		}

		private Runnable awaitRunnable() {
			return (Runnable) runnables.retrieve();
		}

		public ReusableThread( ThreadPool pool ) {
			this.pool = pool;

			runningThread = null;
			runnables = new Queue();
		}

	} // end class ReusableThread




	/**
	* Obtain the only instance of the ThreadPool.
	*/
	public static ThreadPool getInstance() {
		if ( instance == null )
			instance = new ThreadPool();
		return instance;
	} // end getInstance


	/**
	* Set the size of the ThreadPool. The size can only grow,
	* and it will become effective only when needed.
	*/
	public void setSize( int newSize ) {
		// Smaller values are ignored. count is never reduced, so existing workers stay.
		if ( newSize > size )
			size = newSize;
	} // end setSize


	/**
	* @see java.lang.Runnable#run
	*/
	@Override
	public void run() {
		// Dispatcher loop. It takes the next runnable and adds a worker only if none is idle and
		// the pool is not full. It then hands the runnable to the next idle worker.
		Thread.currentThread().setName("ThreadPoolThread");
		Runnable r;
		ReusableThread t;

		while (true) {

			r = getNextRunnableOrSleep();

			if (threads.getRetrievable()==0 && !isFull()) { // case #1
				addNewThread();
			}

			// A new worker queues itself from its own run, so this may get it or another worker
			// that freed up meanwhile.
			t = getNextAvailableThread(); // case #2
			t.start( r );

			r = null;

		}

	} // end run

	/**
	* Add a Runnable to the ThreadPool.
	*/
	public void schedule( Runnable r ) {
		runnables.enter( r );
	} // end schedule


	/**
	 * Waits for and returns the next scheduled Runnable.
	 */
	private Runnable getNextRunnableOrSleep() {
		return (Runnable) runnables.retrieve();
	} // end getNextRunnableOrSleep



	private void queueThread( ReusableThread t ) {
		threads.enter( t );
	} // end queueThread


	private ReusableThread getNextAvailableThread() {
		return (ReusableThread) threads.retrieve();

	} // end getNextAvailableThread


	/**
	* Is our threadpool full (will there be no more threads created?).
	*/
	public boolean isFull() {
		return count >= size;
	} // end isFull


	/**
	* Creates and starts a new ReusableThread, unless the pool is full.
	*/
	private void addNewThread() {
		if ( isFull() ) return;
		count++;
		// Starting the thread runs ReusableThread.run, which registers the worker as available.
		new ReusableThread( this ).start();
	} // end addNewThread


    /**
     * Small demonstration of the pool.
     */
    public static void main( String[] args ) {

	// With size 3, the fourth runnable waits until one of the first three finishes. main returns
	// at once, and the pool's threads keep running.
	ThreadPool pool = new ThreadPool( 3 );

	System.out.println( "Starting Jan");
	pool.schedule( new TestThread( "Jan", 4 ) );
	System.out.println( "Starting Piet");
	pool.schedule( new TestThread( "Piet", 2 ) );
	System.out.println( "Starting Kees");
	pool.schedule( new TestThread( "Kees", 5 ) );
	System.out.println( "Starting Klaas");
	pool.schedule( new TestThread( "Klaas", 2 ) );

} // end main


	/** Common code called by all constructors. */
	private final void initialize() {
		size = DEFAULT_SIZE;
		count = 0;
		runnables = new Queue();
		threads = new Queue();

	}


	/**
	* Create a ThreadPool of default size.
	*/
	public ThreadPool() {
		this( DEFAULT_SIZE );
	}


	/**
	* Create a ThreadPool of given size.
	*/
	public ThreadPool( int poolSize ) {
		// Fields must exist before the dispatcher thread below starts using the queues.
		initialize();

		this.size = poolSize;

		// Each ThreadPool starts its own dispatcher thread, whose loop never ends.
		new Thread( this ).start();

	}

} // end class ThreadPool
