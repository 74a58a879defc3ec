package com.miralia.util.graph;

/**
	Establish a layout for a graph. 
	@see Graph
**/
public interface  GraphLayout {

	/**
	* Provide a layout for a graph. 
	*
	* @return  the laid out graph
	**/
	public Graph layout(Graph g);
	
}
