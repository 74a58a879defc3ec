/*
 * Lets an object report whether its own consistency rules currently hold.
 */
package com.miralia.util.programming;

public interface Invariant
{
	public boolean isInvariant();
}
