/*
 * Exercises the graph package in three ways. A three-vertex chain built by chain() is checked for
 * refusing a duplicate label, for its GML output and for edge cleanup when a vertex is removed. A
 * vertex is drawn into an image to check that its view lands at its position. A GraphViewer is
 * built on the Swing event thread, painted through a small clip, and checked to have placed every
 * vertex inside the panel.
 */
package com.miralia.util.graph;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Graph, GraphPanel and GraphViewer, the viewer under a display.
 */
public class GraphPackageTest
{
	/**
	 * Builds v0, v1 and v2 joined by two edges, the first added by index and the second by label
	 * with a third argument.
	 */
	static Graph chain()
	{
		Graph graph = new Graph();
		for( int i = 0; i < 3; i++ )
			graph.addVertice( new Vertice( "v" + i, i, new Point() ) );
		graph.addEdge( graph.getVertice( 0 ), graph.getVertice( 1 ) );
		graph.addEdge( graph.getVertice( "v1" ), graph.getVertice( "v2" ), "second" );
		return graph;
	}

	/**
	 * Counts what an Enumeration yields by advancing it to the end, so the enumeration is used up
	 * afterwards.
	 */
	static int count( Enumeration e )
	{
		int n = 0;
		for( ; e.hasMoreElements(); e.nextElement() )
			n++;
		return n;
	}

	@Test
	public void holdsVerticesAndEdgesAndPrintsGml()
	{
		Graph graph = chain();
		// A vertex whose label is held already is refused.
		graph.addVertice( new Vertice( "v1", 3, new Point() ) );
		assertEquals( 3, graph.getVerticeSize() );
		String gml = graph.toGML();
		assertTrue( gml.contains( "directed 0" ) );
		// Splitting on the node marker gives one more piece than there are markers, so three nodes
		// give four pieces.
		assertEquals( 3, gml.split( "node \\[" ).length - 1 );
		// The edge from v1 to v2 is written with its source and target on consecutive lines, the
		// target indented three spaces.
		assertTrue( gml.contains( "source 1\n   target 2" ) );
		assertEquals( 1, graph.getVertice( 1 ).getIn() );

		// Removing the middle vertex must drop both edges it touched, and with them the out count
		// of v0 and the in count of v2.
		graph.removeVertice( graph.getVertice( 1 ) );
		assertEquals( 2, graph.getVerticeSize() );
		assertEquals( 0, count( graph.getEdges() ) );
		assertEquals( 0, graph.getVertice( 0 ).getOut() );
		assertEquals( 0, graph.getVertice( 2 ).getIn() );
	}

	@Test
	public void vertexDrawsItsViewAtItsPosition()
	{
		Vertice vertex = new Vertice( "v", 0, new Point( 30, 20 ) );
		Component view = new Component() {
			public void paint( Graphics g )
			{
				g.fillRect( 0, 0, getWidth(), getHeight() );
			}
		};
		view.setSize( 10, 10 );
		vertex.setView( view );
		BufferedImage image = new BufferedImage( 60, 40, BufferedImage.TYPE_INT_RGB );
		Graphics g = image.getGraphics();
		g.setColor( Color.white );
		vertex.draw( g );
		g.dispose();
		// The view is 10 by 10 and drawn at (30, 20), so (35, 25) falls inside it and is filled
		// white, while (5, 5) lies outside and keeps the image's black start.
		assertEquals( Color.white.getRGB(), image.getRGB( 35, 25 ) );
		assertEquals( Color.black.getRGB(), image.getRGB( 5, 5 ) );
	}

	@Test
	public void viewerShowsTheGivenGraphWhateverTheClip() throws Exception
	{
		Graph graph = chain();
		GraphViewer[] viewer = new GraphViewer[1];
		// The viewer is built and later disposed on the event dispatch thread, and the one-element
		// array carries it out of the lambda.
		SwingUtilities.invokeAndWait( () -> viewer[0] = new GraphViewer( "GraphPackageTest", graph ) );
		try {
			GraphPanel panel = viewer[0].panel;
			SwingUtilities.invokeAndWait( () -> {
				BufferedImage image = new BufferedImage( panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB );
				Graphics g = image.getGraphics();
				// A repaint of a small part of the panel.
				g.setClip( 0, 0, 10, 10 );
				panel.paint( g );
				g.dispose();
			} );
			for( int i = 0; i < 3; i++ ) {
				Point p = graph.getVertice( i ).getPosition();
				// Whatever area was repainted, every vertex must have an x of at least 20 and
				// inside the panel width; the point goes into the failure message.
				assertTrue( p.x >= 20 && p.x < panel.getWidth(), p.toString() );
			}
		}
		finally {
			SwingUtilities.invokeAndWait( () -> viewer[0].dispose() );
		}
	}
}
