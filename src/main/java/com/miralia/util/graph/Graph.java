package com.miralia.util.graph;

import com.miralia.util.Random;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Graph {

   /**
    * Not implemented; always returns an empty vector.
    */
   Vector shortestPath(Vertice start, Vertice end) {
   	return new Vector();
   }
   
   /**
    * @return the spanning tree computed by the given algorithm
    */
   Graph spanningTree(SpanningTree s) {
   	return s.spanningTree(this);
   } 
  
   /**
    * @return the graph as laid out by the given layout
    */
   Graph layoutGraph(GraphLayout g) {
   	return g.layout(this);
   }
   
   
   /**
    * add a vertice to the graph
    * @param v vertice to add
    */
   public void addVertice(Vertice v) {
   	if(!verticesLabel.containsKey(v.getLabel())) {
	    vertices.put(new Integer(v.getId()), v);
	    verticesLabel.put(v.getLabel(), v);
	}
   }
    
   /**
    * add a edge to the graph
    * @param e to add
    */
   public void addEdge(Edge e)  {
   	e.setDirected(dag);
   	if(!edges.contains(e)) {
	    edges.addElement(e);
	    e.getStart().addOutgoingEdge(e);
	    e.getEnd().addIncomingEdge(e);
	}
   }
   
   /**
    * add a edge to the graph from two vertices.
    * @param v1 start vertice
    * @param v2 end vertice
    */
   public void addEdge(Vertice v1, Vertice v2) {
	   addVertice(v1);	addVertice(v2);
	   addEdge(new Edge(v1, v2, "no label"));
   }
   
   public void addEdge(Vertice v1, Vertice v2, String l) {
	   addVertice(v1);	addVertice(v2);
	   addEdge(new Edge(v1, v2, l));
   }
   
   /**
   * Removes an edge from the graph.
   * Works for DAG and non-DAG (removes two references).
   * @param e the edge that should be removed from the graph.
   */
  public void removeEdge(Edge e) {
	    if(edges.contains(e)) {
	    	e.getStart().removeEdge(e);
	    	e.getEnd().removeEdge(e);
	    	edges.remove(e);
	    }
	    // if of type of non-DAG also remove the reverse.
	    if (!dag) {
	    	Edge iedge = e.getEnd().getOutgoingEdgeTo(e.getStart());
		    if ( edges.contains(iedge) ) {
		    	edges.remove(iedge);
				iedge.getStart().removeEdge(iedge);
				iedge.getEnd().removeEdge(iedge);
		    }
		}
   }
   
  private void removeEdges(Enumeration e ) {
  	 while (e.hasMoreElements()) {
		removeEdge((Edge)e.nextElement());
	}
  }
  /**
   * remove a vertice from the graph
   * @param v vertice to remove
   */
   public void removeVertice(Vertice v) {
    	vertices.remove(new Integer(v.getId()));
    	verticesLabel.remove(v.getLabel());
    	removeEdges(v.getOutgoingEdges().elements());
    	removeEdges(v.getIncomingEdges().elements());
   }


   /**
    * Places the vertices at random within the canvas and draws them with their edges.
    * @param g the graphics context
    * @param size the size of the canvas that g draws on
    */
   public void draw(Graphics g, Dimension size) {
	    int minx = size.width;
 	    int miny = size.height;

	    Enumeration vertices = getVertices();
	    while (vertices.hasMoreElements()) {
			Vertice v = (Vertice) vertices.nextElement(); 
			if (v.getOut() == 0 && v.getOut() == 0 ) {
		    	v.setPosition( new Point(Random.Integer(20, minx -20 ),				 19 ));
		    } else if ( v.getPosition().y != 9) {
		    	v.setPosition( new Point(Random.Integer(20, minx -20 ),				 
				Random.Integer(20, miny-10)));
		    }
		    v.draw(g);   
	    }	    
	    Enumeration edges = getEdges();
	    while (edges.hasMoreElements()) {
			Edge e = (Edge) edges.nextElement(); 
			e.draw(g);   
	    }
   }
   
   
   /**
    * @return enumeration of all verticies
    */
   public Enumeration getVertices()  {return vertices.elements();}

   public Enumeration getEdges()  {return edges.elements();}
   /**
    * @param i the id of the vertice to be retrieved
    * @return a the vertice
    */
   public Vertice getVertice(int i)  {return (Vertice)vertices.get(new Integer(i));}
   
    /**
    * @param s label of vertice
    * @return vertice
    */
   public Vertice getVertice(String s)  {return (Vertice) verticesLabel.get(s);}
 
   /**
    * Returns the number of verticies in the graph.
    */
  public int getVerticeSize() { return vertices.size(); }
  
  /**
  * Lists the vertices and then the edges, one per line.
  **/
   public String toString( ) {
   	String outs = new String();
   	Enumeration v = getVertices();
   	while (v.hasMoreElements()) {
	   Vertice vert = (Vertice)v.nextElement();
	    outs = outs + vert.toString() + "\n"; 
	}
	v = getEdges();
   	while (v.hasMoreElements()) {
	   Edge edge = (Edge)v.nextElement();
	    outs = outs + edge.toString() + "\n"; 
	}
   	return outs; 
   }
   /**
  * GML representation of graph is written
  **/
   public String toGML() {
   	String outs = new String();
   	outs += "#This is version 1 of GML \n\n"; 
   	outs += "Version 1 \n\n"; 
   	outs += "graph [ \n";
   	outs += " \n"; 
   	outs += "  directed " + (dag ? "1" : "0") + "\n";
   	Enumeration v = getVertices();
   	while (v.hasMoreElements()) {
	   Vertice vert = (Vertice)v.nextElement();
	    outs = outs + vert.toGML(); 
	}
	v = getEdges();
   	while (v.hasMoreElements()) {
	   Edge edge = (Edge)v.nextElement();
	    outs = outs + edge.toGML(); 
	}
   	outs += "] \n"; 
   	return outs; 
   }
   
 public String getGraphName() { return graphName; }
  public void setGraphName(String n) {  graphName = n; }
 

   public Graph() {
   }
   
   
   
   public static void main(String args[]) {
   	int vAmount = 20;
   	int eAmount = 40;
   	Graph graph = new Graph();
    Frame frame = new Frame("connection graph");
    Panel panel = new Panel();
    frame.setBounds(0,100,600,500);
    frame.add(panel);
    frame.pack();
    frame.setVisible(true); 
    frame.setBounds(0,100,600,500);
    frame.validate();
    panel.setBackground(Color.red);
    Graphics c = panel.getGraphics();
    c.setColor(Color.yellow);
    c.fillRect(100,200, 300,400); 
    graph.setGraphName("A test of the graph class");
    
    System.out.println("making " + vAmount + " vertices"  );   
    for(int i =0; i < vAmount; ++i) {
       graph.addVertice(new Vertice("testing " + i, i, new Point(Random.Integer(600), Random.Integer(400))));
    }
    
    // make the edges
    System.out.println("making " + eAmount + " edges");   
    for(int i = 1; i < eAmount ; ++i) {
    	graph.addEdge(graph.getVertice(Random.Integer(vAmount)),
    				graph.getVertice(Random.Integer(vAmount)));
    }
    System.out.println("drawing 1");    
    graph.draw(c, panel.getSize());
    System.out.println(graph.toGML());   
	for (int i =0; i < vAmount/2; ++i ) {
	    graph.removeVertice(graph.getVertice(i));
	}
	System.out.println("drawing 2");
	
    graph.draw(c, panel.getSize());  
    System.out.println("drawing 2 ready");
  }
  Hashtable vertices = new Hashtable();
  Hashtable verticesLabel = new Hashtable();
  Vector edges = new Vector();
  boolean dag = false;
  String graphName = new String();
 
}
