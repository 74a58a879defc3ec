package com.miralia.util;

/**
 * Helper for pausing the current thread.
 */
public final class Wait {
    /**
     * Causes the current thread to sleep for the given number of seconds.
     * Fractions of a second are honoured down to milliseconds; an
     * interruption ends the wait early.
     * @param seconds duration of the wait
     **/
    public static final void seconds(double seconds) {
	try {
	    Thread.sleep((long)(seconds * 1000));
	}
	catch (InterruptedException ie) { }
    }
}
