package com.miralia.toolkit;

/**
 * An exception class to mark an Environment Exception.
 */
public abstract class EnvironmentException extends Exception
{
	/**
	 * Abstract, so only its concrete subclasses are ever thrown.
	 */
	public EnvironmentException(String msg)
	{
		super(msg);
	}
}
