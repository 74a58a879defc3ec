package com.miralia.toolkit;

class Use implements Action {

	String effectorName = null;

	/**	Returns the name of the effector that must be used */
	public String getEffectorName()
		{ return effectorName; }

	public String toString()
	{
		return new StringBuffer()
					.append("[Action]Use ")
					.append(effectorName)
					.toString();
	}
	
	/**
	 * The name is stored as given; toString() prints null if none was supplied.
	 */
	public Use(String effectorName)
		{ this.effectorName = effectorName; }
}
