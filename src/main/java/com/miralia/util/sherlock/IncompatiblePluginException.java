/*
 * Checked exception with an optional message, thrown when plugin data cannot build queries or
 * patterns.
 */
package com.miralia.util.sherlock;

public class IncompatiblePluginException extends Exception
{

	public IncompatiblePluginException()
	{
		super();
	}
	
	public IncompatiblePluginException(String s)
	{
		super(s);
	}
}
