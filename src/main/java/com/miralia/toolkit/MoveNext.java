package com.miralia.toolkit;

/**
 * Move to next location.
 */
class MoveNext extends Move {
	/**
	 * 
	 * @return "[Action]Move next"
	 */
	public java.lang.String toString() {
		// The Facent does not carry this out and reports a failed move instead.
		return "[Action]Move next";
	}	
}
