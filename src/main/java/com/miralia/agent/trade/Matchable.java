package com.miralia.agent.trade;

/**
 *	The Matchable interface represent objects that can be matched against another object.
 *  <p>
 *  Pattern matching is done in a fuzzy way: Matchable objects have a degree of similarity
 *  to another Matchable object, this similarity can be expressed by the match method.
 *
 */

public interface Matchable {

	/**
	 * Constant representing no match at all.
	 */
	public static final float NO_MATCH = 0.0f;

	/**
	 * Constant representing the lowest possible Match value.
	 */
	public static final float MIN_MATCH = 1.0f;

	/**
	 * Constant representing the highest possible Match value.
	 */
	public static final float MAX_MATCH = 100.0f;

	/**
	 * 
	 * Returns a float in the range (0.0,100.0) indicating this object's similarity 
	 * to the Matchable parameter. 0.0 means it completely does not match, and 100.0 means
	 * a perfect match.
	 * 
	 * @param matchable an object to be matched.
	 * @return A value in the range (0.0, 100.0)
	 */
	public float match(Matchable matchable);

	/**
	 * Returns a cloned instance of this object.
	 * @return A cloned instance of itself.
	 */
	public Object clone() throws CloneNotSupportedException;
	
}
