/*
 * An Action holding a pause length in milliseconds, set once by the constructor and reported by
 * getTime.
 */
package com.miralia.toolkit;

class Sleep implements Action {

	protected long millis = 0;

	public long getTime() {
		return millis;
	}

	public String toString() {
		return new StringBuffer().append("[Action]Sleep(").append(millis).append(")").toString();
	}

	public Sleep(long millis) {
		this.millis = millis;
	}
}
