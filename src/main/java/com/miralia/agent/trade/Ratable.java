package com.miralia.agent.trade;

/**
 * The Ratable interface represent objects that may be rated.
 * Ratable objects have a value representing their value.
 *
 */

public interface Ratable {

    /**
     * Constant representing NOT RATED (i.e. an everage value is not yet determined)
     */
    public final static float NO_RATING = -1;

    /**
     * Constant representing the minimum possible rating.
     */
    public final static float MIN_RATING = 0;

    /**
     * Constant representing the maximum possible rating.
     */
    public final static float MAX_RATING = 1;

    /**
     * Sets the rating of this object.
     * @param rating a value in the range (MIN_RATING .. MAX_RATING).
     */
    public void setRating(float rating);
	
    /**
     * Returns the current rating.
     * @return a value in the range (MIN_RATING .. MAX_RATING).
     */
    public float getRating();
	
    /**
     * Returns true if the object has been rated, false otherwise.
     * @return a boolean
     */
    public boolean isRated();
	
}
