/*
 * Unchecked exception raised by the Assert helpers when a check fails.
 */
package com.miralia.util.programming;

public class AssertionFailedException extends RuntimeException {
	public AssertionFailedException()                   { super(); }
    public AssertionFailedException(String message)     { super(message); }
}
