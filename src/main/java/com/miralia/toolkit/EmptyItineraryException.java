package com.miralia.toolkit;

/**
 * An exception to describe the case when an Agent's itinerary is empty.
 */
public class EmptyItineraryException extends MoveException
{
	/**
	 * Construct the exception.
	 */
	public EmptyItineraryException()
	{
		// A MoveException with a fixed message, carrying no itinerary details.
		super("Itinerary was empty");
	}
}
