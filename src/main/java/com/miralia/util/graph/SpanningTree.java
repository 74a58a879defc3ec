package com.miralia.util.graph;

/**
 * <p>Description: This is an interface for the definition of spanning tree algorithms.
 *  Implementations extract a spanning tree from a given graph.</p>
 */
public interface SpanningTree {
	/**
	 * Returns a Graph holding the spanning tree taken from rawGraph.
	 */
	public Graph spanningTree(Graph rawGraph);
}
