package com.miralia.util.graph;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Panel that draws a Graph on top of its normal painting.
 *
 * @see Graph
 */
public class GraphPanel extends JPanel {
	
	
	public void paint( Graphics g ) {
		super.paint(g);
		graph.draw(g, getSize());
	}
	
	public void setGraph(Graph g) {
		graph = g; 
	}
	public Graph getGraph() {
		return graph; 
	}
	
	 public GraphPanel(Graph g) {
	 	graph = g;
        setBackground( new Color(0xFEFCB1) ); // pale yellow                                           
	 }
	 
	 Graph graph;
	
	
}
