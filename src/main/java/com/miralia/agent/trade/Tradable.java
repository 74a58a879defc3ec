package com.miralia.agent.trade;

import java.io.Serializable;

/**
 * The Tradable interface represent the general abstraction for objects 
 * a Miralia Agent deals in, it includes support for rating, traceability 
 * of movements, and fuzzy pattern matching.
 * <p>
 * The interface also requires Serializable and Cloneable.
 *
 */
public interface Tradable 
	extends TransactionRecorder, Ratable, Matchable, Cloneable, Serializable {

}
