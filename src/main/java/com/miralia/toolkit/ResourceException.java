package com.miralia.toolkit;

/**
 * Base class for all Resource related exceptions.
 */
public abstract class ResourceException extends Exception
{
	/**
	 * Abstract, so only concrete resource failures are thrown.
	 */
	public ResourceException(String msg)
	{
		super(msg);
	}
}
