package com.miralia.util.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Hashtable;

/**
 * A <code>Vertice</code> is a graph node which has connecting <code>Edge</code>s and some 
 * <code>Object</code> reference hanging around.
 * Additionaly a <code>Vertice</code> may have a <code>java.awt.Component</code>.
 * If the <code>Vertice</code> has a null <code>Component</code> then the <code>Vertice</code> will display as a coloured oval with text.
 */
public class Vertice {
  /**
   * The Label appears at the center of the <code>Vertice</code>
   */
  String label = new String();
  Point position = new Point();
  /**
   * The Id identifies the <code>Vertice</code> in GML output
   */
  int id = 0;
  Component view;
  /**
   * Both edge tables are keyed by the vertex at the other end. A vertex therefore holds at most
   * one edge per neighbour in each direction, and adding another edge to the same neighbour
   * replaces the old one.
   */
  Hashtable outgoingEdges = new Hashtable();
  Hashtable incomingEdges = new Hashtable();

  Object semantic = new Object();

  /**
   * Visual state of the <code>Vertice</code>, ie/ to tell if a <code>Vertice</code> is arrived at, departed for etc.
   */
  public static final int UNKNOWN = 0;
  public static final int ARRIVED = 1;
  public static final int DEPARTED = 2;
  public static final int CONNECTED = 3;

  /**
   * Every change is also printed to standard output.
   */
  public void setState(int i) {
    state = i;
    System.out.println("~~~~~~~~~~~~~~~~~~~\nvertice " + label + " set to state " + state);
  }

  public int getState() {
    return state;
  }

  /**
   * Expected to be one of the four constants above; any other value draws the oval in whatever
   * colour g already has.
   */
  int state = UNKNOWN;


  public Vertice() {

  }

  public Vertice(String label, int i, Point position) {
    this.label = label;
    id = i;
    this.position = position;
  }

  /**
   * The oval is centred on position: at (100,50) it spans x 70..130 and y 35..65.
   */
  final int ovalW = 60;
  final int ovalH = 30;

  /**
   * Graphics operation for Vertice to display its view if not null, otherwise a coloured oval
   * with the label and edge counts inside.
   * @param g a <code>Graphics</code>
   */
  public void draw(Graphics g) {

    if (view != null) {
      // A view is placed with its top-left corner at position, not centred like the oval.
      view.setLocation(position);
      g.translate(position.x, position.y);
      view.print(g);
      g.translate(-position.x, -position.y);
    } else {

      switch (state) {
      case UNKNOWN:
        g.setColor(Color.lightGray);
        break;
      case ARRIVED:
        g.setColor(Color.red);
        break;
      case DEPARTED:
        g.setColor(Color.blue);
        break;
      case CONNECTED:
        g.setColor(Color.cyan);
        break;
      default:
      }

      g.fillOval(position.x - (ovalW / 2), position.y - (ovalH / 2), ovalW, ovalH);

      g.setColor(Color.black);
      g.drawString(label, position.x - (ovalW / 2) + 2, position.y - 5);

      g.setColor(Color.blue);
      g.drawString("in: " + incomingEdges.size(), position.x - (ovalW / 2) + 2, position.y + 5);

      g.drawString("out: " + outgoingEdges.size(), position.x - (ovalW / 2) + 2, position.y + 15);

    }

  }

  /**
   * returns the <code>Vertice</code> label
   * @return a <code>String</code>
   */
  public String getLabel() {
    return label;
  }

  public void setLabel(String newLabel) {
    label = newLabel;
  }

  /**
   * returns the <code>Vertice</code> position
   * @return Point
   */
  public Point getPosition() {
    return position;
  }

  public void setPosition(Point p) {
    position = p;

  }

  public Component getView() {
    return view;
  }

  public void setView(Component c) {
    view = c;
  }

  public int getId() {
    return id;
  }

  public void setId(int i) {
    id = i;
  }


  public Hashtable getOutgoingEdges() {

    return outgoingEdges;
  }

  public int getIn() {
    return incomingEdges.size();
  }

  public int getOut() {
    return outgoingEdges.size();
  }

  public Hashtable getIncomingEdges() {

    return incomingEdges;

  }

  public String toString() {
    return (new String("Vertice: " + label + " located at: " + position + " degree " + getDegree()));
  }

  /**
   * Adds a new <code>Edge</code> which points towards the <code>Vertice</code>.
   * @param e Edge
   */
  public void addIncomingEdge(Edge e) {
      // Keyed by the start vertex, matching the lookup in getIncomingEdgeTo.
      incomingEdges.put(e.getStart(), e);
  }


  /**
   * Adds a new <code>Edge</code> which points away from the <code>Vertice</code>.
   * @param e Edge
   */
  public void addOutgoingEdge(Edge e) {
      outgoingEdges.put(e.getEnd(), e);
  }

  /**
   * Gets an <code>Edge</code> pointing to the passed <code>Vertice</code>
   * @param v a <code>Vertice</code> which should be "pointed" to
   * @return the <code>Edge</code> (you better check that it's not null before using it)
   */
  public Edge getOutgoingEdgeTo(Vertice v) {
      return (Edge)(outgoingEdges.get(v));

  }

  public Edge getIncomingEdgeTo(Vertice v) {
  return (Edge)(incomingEdges.get(v));

}

  /**
   * Counts outgoing edges only.
   */
  public int getDegree() {
    return outgoingEdges.size();
  }

  /**
   * Removes the edge from the edge tables of this vertice, and of the other end if undirected
   * @param pEdge The edge to be removed
   */

  public void removeEdge(Edge pEdge) {
    // if edge connects us to someone else
    if (this == pEdge.getStart()) {
      // The null checks end the mutual recursion for undirected edges. Each side removes its entry
      // before calling the other end, so the return call finds nothing left to remove; a self-loop
      // also ends after one pass.
      if (outgoingEdges.get(pEdge.getEnd()) != null) {
        outgoingEdges.remove(pEdge.getEnd());
        if (!pEdge.getDirected())
          pEdge.getEnd().removeEdge(pEdge);
      }

    }
    // if another vertice points at us
    if (this == pEdge.getEnd()) {
      if (incomingEdges.get(pEdge.getStart()) != null) {
        incomingEdges.remove(pEdge.getStart());
        if (!pEdge.getDirected())
          pEdge.getStart().removeEdge(pEdge);
      }
    }
  }


  public void removeEdgeToVertice(Vertice pVert) {
    // pVert must be a neighbour. Otherwise null reaches removeEdge and throws
    // NullPointerException.
    removeEdge((Edge) (outgoingEdges.get(pVert)));
  }

  public void removeEdgeFromVertice(Vertice pVert) {
    removeEdge((Edge) (incomingEdges.get(pVert)));
  }

  /**
   * Emits one GML node block. Width and height are written only when a view is set.
   */
  public String toGML() {
    String temp = new String();
    temp += "node [ \n";
    temp += "  id " + id + "\n";
    temp += "  label \"" + label + "\" \n";

    temp += "  graphics [ \n";
    temp += "    x " + position.x + "\n";
    temp += "    y " + position.y + "\n";
    if (view != null) {
      // getWidth returns a double, so the value prints as e.g. "60.0".
      temp += "    w " + view.getSize().getWidth() + "\n";
      temp += "    h " + view.getSize().getHeight() + "\n";
    }
    temp += "    ]\n";
    temp += " ] \n";
    return temp;

  }

  public Object getSemantic() {
    return semantic;
  }

  public void setSemantic(Object semantic) {
    this.semantic = semantic;
  }

  /**
   * Two vertices are equal when id and label match; position, state and edges are ignored.
   */
  public boolean equals(Object obj) {
    if (obj instanceof Vertice) {
      Vertice v = (Vertice) obj;
      return getId() == v.getId() && getLabel().equals(v.getLabel());
    }
    return false;
  }




}
