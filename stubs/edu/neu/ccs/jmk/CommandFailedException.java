/*
 * Replacement for the JMK build tool's CommandFailedException (not served by any
 * registry): what an Operator throws when its command fails.
 */
package edu.neu.ccs.jmk;

/**
 * Thrown by Operator.exec when the command fails.
 */
public class CommandFailedException extends Exception
{
	public CommandFailedException(String message)
	{
		super(message);
	}
}
