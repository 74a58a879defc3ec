package com.miralia.util;

import java.util.Stack;

/**
 * The exceptions that several listeners threw while one event was dispatched.
 */
public class MultipleExceptions extends Exception
{
	/**
	 * @param exceptions the Throwables, in the order they were thrown.
	 */
	public MultipleExceptions( Stack exceptions )
	{
		super( "Exceptions thrown by listeners: " + exceptions );
	}
}
