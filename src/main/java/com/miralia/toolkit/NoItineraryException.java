package com.miralia.toolkit;

/**
 * An exception to describe the case when an Agent doesn't have an itinerary.
 */
public class NoItineraryException extends MoveException
{
	/**
	 * Construct the exception.
	 */
	public NoItineraryException()
	{
		// A MoveException with a fixed message, carrying no agent details.
		super("There was no itinerary present.");
	}
}
