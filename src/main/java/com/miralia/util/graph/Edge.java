package com.miralia.util.graph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

public class Edge {

   /** 
   * Returns the euclidian distance between the two vertices
   */
   public double getLength() {
   	Point start = startVertice.getPosition();
   	Point end = endVertice.getPosition();
   	double xd  = start.x - end.x; 
   	double yd  = start.y - end.y; 
   	return Math.sqrt(xd*xd + yd*yd); 
   }
   
   /**
   * Returns true if the edge has a weight
   */
   public boolean getWeighted() {
   	return weighted;
   }
   
   /**
   * Returns the weight.
   */
   public double getWeight() {
   	return weight;
   }
   
   /**
   * Sets the weight of the edge and determines the edge to be weighted
   */
    public void setWeight(double w) {
   	weight = w ;
   	weighted = true;
   }
   
    /** 
   * @return vertice that is the start of this edge
   */
    public Vertice getStart() {return startVertice; }
 
 /** 
   * @return vertice that is the end of this edge
   */
   public Vertice getEnd() {return endVertice; }
   
   /** 
   * Sets the vertice that is the start of this edge
   */
    public void setStart(Vertice v) { startVertice = v; }
 
 /** 
   * Sets the vertice that is the end of this edge
   */
   public void setEnd(Vertice v) {endVertice = v;}
   
   /** 
   * @return true if the edge is directed, meaning that paths may only use this edge from start to end.
   */
   public boolean getDirected() {return directed;}
 
 /** 
   * Sets the edge to directed if input is true
   * @param d new directed state.
   */
   public void setDirected(boolean d) { directed=d; }

   /**
  * enable the edge to draw itself.
   * @param g the graphics context.
   */
   public void draw(Graphics g) {
	   	    g.setColor(Color.black);
		    g.drawLine(startVertice.getPosition().x,
			      startVertice.getPosition().y,
			      endVertice.getPosition().x, 
			      endVertice.getPosition().y);			       
		    g.setColor(Color.black);
		    double frac = 0.2;
		    g.drawString(label, 
			     (int) (startVertice.getPosition().x * (1-frac) + endVertice.getPosition().x * frac), 
			     (int) (startVertice.getPosition().y * (1-frac) + endVertice.getPosition().y * frac) );
 
   }
	    
   /** 
   * Return this string for debugging
   * @return string
   */
   public String toString() {
   	String outs = new String();
   	outs = outs + "There's a" + (directed ? " directed" : "n" ) + " edge between " + 
   	    startVertice.getLabel() + " and " + endVertice.getLabel();   
   	return outs; 
   }  
 
 /** 
 * Writes a GML representation of this Edge.
 */
   public String toGML( ) {
   	String outs = new String();
   	outs += "edge [ \n"; 
   	outs += "   source " +  startVertice.getId() + "\n";
   	outs += "   target " +  endVertice.getId() + "\n";  
   	outs += " ] \n"; 
   	return outs; 
   }   
   
   /**
   * Tells if two edges are equal in the same orientation
    * @return boolean
    */
   public boolean equals(Object o) {
   	if (o instanceof Edge) {
   	    Edge e = (Edge)o;
   	    return (
   	    	(this.getStart().equals( e.getStart() )) && 
   	    	(this.getEnd().equals( e.getEnd() ))
   	    	);
   	} else {
   	    return false;
   	}
   }
   /**
   * Constructor for an edge with the same endpoints as the given edge.
   * @param e edge whose endpoints are used.
   */
    public Edge(Edge e) {
	    startVertice = e.getStart();
	    endVertice = e.getEnd();
    }   
    
   /**
   * Constructor for an edge. The endpoints are Vertices.
   * @param v1 start of the edge.
   * @param v2 end of the edge.
   */
    public Edge(Vertice v1, Vertice v2) {
	    startVertice = v1;
	    endVertice = v2;
    }
    
    public Edge(Vertice v1, Vertice v2, String l) {
	    startVertice = v1;
	    endVertice = v2;
	    label = l;
    }
    
        ////////////////////////////////
   //  Private Interface
   ////////////////////////////////
   Vertice startVertice = new Vertice();
   Vertice endVertice = new Vertice();
   boolean directed = false;
   boolean weighted = false;
   double weight = 0.0;
   String label = "??";
   
   
   
}
