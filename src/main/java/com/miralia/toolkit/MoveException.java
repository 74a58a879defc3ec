/*
 * Abstract base for move failures; each subclass supplies a fixed message.
 */
package com.miralia.toolkit;

public abstract class MoveException extends Exception 
{
	public MoveException(String msg)
	{
		super(msg);
	}
}
