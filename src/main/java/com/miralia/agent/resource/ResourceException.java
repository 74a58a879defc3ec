package com.miralia.agent.resource;

/**
 * The ResourceException is thrown when something goes wrong with a Resource,
 * like disconnecting it from a Room when it is still being used.
 */

public class ResourceException extends Exception {

	/**
	 * Checked, so callers have to catch or declare it.
	 */
	public ResourceException() {
		super();
	}
	public ResourceException(String s){
		super(s);
	}
}
