package com.miralia.agent.trade;

import java.util.Vector;

/**
 * The Container interface represent a collection of Objects.
 * It is similar to a Java Vector.
 */

public interface Container {

    /**
     * Returns a Vector containing the Objects.
     * @return a Vector containning Objects
     */
    public Vector /* Object */ getElements();
	
}
