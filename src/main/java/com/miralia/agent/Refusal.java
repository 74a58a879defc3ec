/*
 * Checked exception for a refusal, carrying only an optional message.
 */
package com.miralia.agent;

public class Refusal extends Exception {
	public Refusal() {
		super();
	}
	/**
	 * getMessage returns msg as given.
	 */
	public Refusal(String msg) {
		super(msg);
	}
}
