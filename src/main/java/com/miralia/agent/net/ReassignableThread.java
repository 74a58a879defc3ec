package com.miralia.agent.net;

/**
 * A class that implements a thread which can be reused to run different
 * classes which implement Runnable; but the same rules apply as with
 * standard threads: you can start them only once.
 *
 * In order to use this class you must pass the reassignable thread an instance
 * of Runnable and call start(). It will then start running that Runnable
 * as a target. Every Runnable can be used only once. After the run() method
 * of your target Runnable has returned, the ReassignableThread is free to
 * be used again.
 *
 * Note that you cannot assign a new target to a running ReassignableThread
 * instance.
 *
 * Stopping the ReassignableThread through stop(Object) is not supported.
 *
 */
public class ReassignableThread extends Thread {

static private int number = 1;

static private synchronized String nextThreadName() {
	return "ReassignableThread-" + number++;
}

/**
 * Something we synchronize on so that we can guarantee we won't
 * assign a target if start() is in the process of starting the thread.
 * in order to obtain this lock you need to own starterLock as well.
 */
private Object targetLock = new Object();

/**
 * Something to synchronize on in start() and the first time we run()
 * from our beginning, so we can make sure that we call target.run()
 * only after start() has been called. This has two effects:
 * it lets us run() in an endless loop, and it guarantees that
 * we will not start the thread even though we don't have a target.
 * Please remember that you're not allowed to use start() twice on a thread,
 * something we'll punish with an exception.
 */
private Object starterLock = new Object();

/**
 * Something we synchronize on before running the target, and which people
 * can use in order to determine whether we're running the target or not,
 * without having to poll. Guaranteed to be released as soon as no target
 * is running (the same moment as when 'busy' becomes false)
 */
private Object runningLock = new Object();


/**
 * You can assign new targets as much as you want, as long as the thread is
 * not busy. If it is, an IllegalStateException will be thrown.
 *
 * Since you may not change targets after start() has been called, it's
 * guaranteed that the target is alive.
 */
public void setTarget( Runnable target ) {
	synchronized( targetLock ) {
		synchronized( starterLock ) {
			if ( busy )
				throw new IllegalStateException( "Cannot assign target while busy" );

			this.target = target;
		}
	}
}


/**
 * Are we running a target at the moment?
 */
public boolean isRunning() {
	return busy;
}


/**
 * This method returns a handle to an object that's locked while the ReassignableThread is running
 * a target, and unlocked when it's ready to accept a new target.
 */
public Object getRunningLock() {
	return runningLock;
}

/**
 * The actual starting of the thread is synchronized because we need it to play
 * together with assigning a target.
 */
public synchronized void start() {
	synchronized( targetLock ) {
		synchronized( starterLock ) {
			if ( !waitingForStart && !busy ) {
				for( ;; ) {
					try {
						starterLock.wait();
						break;
					}
					catch( InterruptedException ie ) {
					}
				}
			}

			if ( busy || target == null ) {
				if ( busy )
					throw new IllegalStateException( "Can't start a busy thread" );
				else
					throw new IllegalStateException( "Can't start without a target" );
			}
			starterLock.notify();
			busy = true;
		}
	}
}


/**
 * Loops forever, running the assigned target each time start() is called.
 */
public void run() {
	for( ;; ) {
		synchronized( starterLock ) {
			waitingForStart = true;
			starterLock.notify();
			while( true ) { try {
				starterLock.wait();
				break;
			}
			catch( InterruptedException ie ) {
			} }

			waitingForStart = false;
			// We have the starterLock now but we can't keep it: otherwise setTarget()
			// won't be able to assign a target.
		}

		// The running lock is owned while the target is running.
		synchronized( runningLock ) {
			try {
				target.run();
			}
			catch( Throwable t ) {
				t.printStackTrace();
			}

			synchronized( starterLock ) {
				target = null;
				busy = false;
			}
		}
	}
}


public synchronized void stop( Object o ) {
	throw new RuntimeException( "stop(Object) is not supported" );
}

// -------------------------------------------------------------------------

private boolean busy;
private Runnable target;
private boolean waitingForStart;

public ReassignableThread() {
	this( (Runnable)null );
}

public ReassignableThread( Runnable target ) {
	this( target, nextThreadName() );
}

public ReassignableThread( Runnable target, String name ) {
	super( name );

	this.target = target;
	super.start();
}

public ReassignableThread( ThreadGroup group ) {
	this( group, (Runnable)null );
}

public ReassignableThread( ThreadGroup group, Runnable target ) {
	this( group, target, nextThreadName() );
}

public ReassignableThread( ThreadGroup group, Runnable target, String name ) {
	super( group, name );

	this.target = target;
	super.start();
}

}
