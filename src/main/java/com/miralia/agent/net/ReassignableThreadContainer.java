/*
 * Fills its inherited resources array with maximal ReassignableThreads, each started by its own
 * constructor; lockIdleThread casts the inherited idle lookup.
 */
package com.miralia.agent.net;

public class ReassignableThreadContainer extends GenericResourceContainer {

	public ReassignableThread lockIdleThread() {
		return (ReassignableThread) lockIdleResource();
	}

	public ReassignableThreadContainer( int maximal ) {
		super( maximal );

		resources = new ReassignableThread[ maximal ];

		for ( int i = 0; i < maximal; i++ )
			resources[ i ] = new ReassignableThread();
	}

}
