/*
 * Displays a caller's Graph in a frame: the constructor lays out the panel, installs a close
 * handler that exits the JVM, hands the graph to the panel and shows the window at once. getGraph
 * and setGraph go through the panel, while the graph field keeps only the constructor's argument.
 */
package com.miralia.util.graph;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/*
 * A window which displays a graph structure within
 */

public class GraphViewer extends JFrame {
	static final int N_VERT = 20;

	static final int N_EDGE = 40;
	Graph graph = new Graph();
	GraphPanel panel = new GraphPanel(graph);

	/** Initialize the layout. */
	void initWindow() {
		setBounds(0, 100, 600, 500);
		getContentPane().add(panel, BorderLayout.CENTER);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
				output("bye");
				System.exit(0);
			}
		});
	}

	void output(String s) {
		System.out.println(s);
	}

	public void setGraph(Graph g) {
		panel.setGraph(g);
	}

	public Graph getGraph() {
		return panel.getGraph();
	}

	public GraphViewer(String s, Graph graph) {
		super(s);
		initWindow();
		this.graph = graph;
		panel.setGraph(graph);
		setVisible(true);
	}
}
