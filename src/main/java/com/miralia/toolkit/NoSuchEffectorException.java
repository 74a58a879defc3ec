package com.miralia.toolkit;

/**
 * An exception to occurs when the agent is trying to use an 
 * effector that is not there.
 */
public class NoSuchEffectorException extends ResourceException
{
	/**
	 * The name of the Effector the Agent tried to use.
	 */
	protected String effectorName;
	
	/**
	 * Returns the name of the Effector the Agent tried to use.
	 * @return the effector name
	 */
	public String getEffectorName()
	{
		return effectorName;
	}
	
	/**
	 * Construct the exception.
	 * @param effectorName
	 */
	public NoSuchEffectorException(String effectorName)
	{
		// Also raised when the name exists but is not a ResourceView. The name is kept for the
		// task's handler.
		super("There is no effector named " + effectorName);
		this.effectorName = effectorName;
	}
}
