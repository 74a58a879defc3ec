/*
 * IOException that carries the tag character that arrived and the one that was expected, both
 * exposed through getters and placed in the message.
 */
package com.miralia.agent.net.stream;

import java.io.IOException;

/**
 * Exception thrown when an unexpected TATP identifier is received.
 */

public class UnexpectedTATPException extends IOException {

	private char received;
	private char expected;
	public char getReceived() {
		return received;
	}
	public char getExpected() {
		return expected;
	}
	UnexpectedTATPException(char received, char expected) {
		super("expected to receive "+expected+", but received "+received);
		this.received= received;
		this.expected= expected;
	}
}
