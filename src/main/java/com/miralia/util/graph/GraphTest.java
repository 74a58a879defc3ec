/*
 * Builds a graph of N_VERT vertices, each labelled with its index and placed at a point from
 * Random.Integer(600) and Random.Integer(400), joins random pairs with edges, and shows it in a
 * frame whose panel was given that same Graph object. The constructor fills the graph before it
 * lays out the window. The Modify button removes the vertices that getVertice returns for 0 to 9,
 * repaints and then disables itself; closing the window exits the JVM.
 */
package com.miralia.util.graph;

import com.miralia.util.Random;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/*
 * A graphical testing class for the graph classes.
 */

public class GraphTest extends JFrame {
	static final int N_VERT = 20;

	static final int N_EDGE = 40;
	Graph graph = new Graph();
	JPanel panel = new GraphPanel(graph);
	JButton button = new JButton("Modify");

	/** Initialize the layout. */
	void initWindow() {
		setBounds(0, 100, 600, 500);
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(button, BorderLayout.SOUTH);
		panel.setBackground(Color.red);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
				output("bye");
				System.exit(0);
			}
		});
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < 10; i++) {
					graph.removeVertice(graph.getVertice(i));
				}
				GraphTest.this.repaint();
				// Disabling the button stops a second press from running the removal loop again.
				button.setEnabled(false);
			}
		});
	}

	/** Initialize the graph. */
	void initGraph() {
		graph.setGraphName("A test of the graph class");
		output("making 20vertices");
		for (int i = 0; i < N_VERT; i++) {
			graph.addVertice(new Vertice("testing " + i, i, new Point(Random
					.Integer(600), Random.Integer(400))));
		}
		output("making 40 edges");
		// Starting at 1 gives N_EDGE - 1 = 39 addEdge calls; both ends are drawn independently, so
		// an edge may join a vertex to itself.
		for (int i = 1; i < N_EDGE; i++) {
			graph.addEdge(
				graph.getVertice(Random.Integer(N_VERT)),
				graph.getVertice(Random.Integer(N_VERT)));
		}
	}

	void output(String s) {
		System.out.println(s);
	}

	public static void main(String[] av) {
		new GraphTest("GraphTest").setVisible(true);
	}

	public GraphTest(String str) {
		super(str);
		initGraph();
		initWindow();
	}
}
