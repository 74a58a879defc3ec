package com.miralia.agent.trade;

/**
 * A caller's profile for the trade tests: matches a TradableObject fully when
 * its content equals the wanted content, otherwise not at all.
 */
class Profile implements Matchable, Cloneable {

	private final Object wanted;

	Profile(Object wanted) {
		this.wanted = wanted;
	}

	/** Returns MAX_MATCH for a TradableObject holding the wanted content, else NO_MATCH. */
	public float match(Matchable other) {
		return wanted.equals(((TradableObject) other).getContent()) ? MAX_MATCH : NO_MATCH;
	}

	/** Returns a shallow copy. */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
