/*
 * Static helpers that all draw from one shared java.util.Random. The instance methods getRandom
 * and setRandom read and replace that shared generator for every caller. Each capitalised name has
 * a nextX twin with the same body.
 */
package com.miralia.util;

import java.util.Vector;

/**
 * Static helpers around a shared java.util.Random.
 * <p>
 * @see java.util.Random
 */

public class Random {

	private static java.util.Random random = new java.util.Random();

	public Random() {
    }

    public java.util.Random getRandom() {
		return random;
    }

    public void setRandom(java.util.Random r) {
		random = r;
    }

    public static double Double(double to) {
		// Scales a value in [0, 1), so Double(10) falls in [0, 10).
		return random.nextDouble() * to;
    }

    public static double nextDouble(double to) {
		return random.nextDouble() * to;
    }

    public static double Double(double from, double to) {
		return from + random.nextDouble() * (to - from);
    }

	public static double nextDouble(double from, double to) {
      return from + random.nextDouble() * (to - from);
    }

    public static int Integer(int to) {
		// to must be positive, because java.util.Random throws IllegalArgumentException otherwise.
		return random.nextInt(to);
    }

    public static int nextInt(int to) {
		return random.nextInt(to);
    }

    public static int nextInt(int from, int to){
		return from + Integer(to);
    }

    public static int Integer(int from, int to){
		return from + Integer(to);
    }

    public static long Long(long to) {
  		// For a positive to, the floor keeps the result in [0, to); for example, Long(5) turns a
  		// draw of 0.97 into 4.
  		return (long)Math.floor(random.nextDouble() * to );
	}

    public static long nextLong(long to) {
  		return (long)Math.floor(random.nextDouble() * to );
	}

    public static long Long(long from, long to) {
  		return from + Long(to);
	}

    public static long nextLong(long from, long to) {
  		return from + Long(to);
	}

    public static long nextLong() {
		return random.nextLong();
	}

	/**
	 * Choose a random element from a Vector
	 */
	public static Object randomElement(Vector v) {
		// An empty Vector leads to Integer(0), which throws IllegalArgumentException.
		return v.elementAt(Integer(v.size()));
	}
	
}
