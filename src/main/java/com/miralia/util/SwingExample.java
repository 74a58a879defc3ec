package com.miralia.util;

import com.miralia.util.graph.Graph;
import com.miralia.util.graph.GraphViewer;
import com.miralia.util.graph.Vertice;
import com.miralia.util.gui.JTextAreaWriter;
import com.miralia.util.gui.SystemInfoPanel;

import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;
import java.io.PrintWriter;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Opens each Swing piece of com.miralia.util on the display: the splash screen with its
 * messages, the log window, the graph viewer, and a frame with the look and feel and system
 * information menus whose table holds a scrolling ticker, a list with a button disabler, and
 * text areas fed by System.out, System.err and a writer. Closing the frame or the graph viewer
 * ends the example.
 */
public class SwingExample
{
	/**
	 * A ticker that scrolls only while its window is shown.
	 */
	static class Ticker extends ScrollComponent implements ComponentVisibilityInterest
	{
		Ticker( JComponent content )
		{
			super( content, 30, LEFT );
		}

		/** Starts or stops the scrolling as the window is shown or hidden. */
		public void setVisible( boolean visible )
		{
			super.setVisible( visible );
			if( visible )
				startScrolling();
			else
				stopScrolling();
		}
	}

	/**
	 * Opens the windows; the arguments are not used.
	 */
	public static void main( String[] args )
	{
		// No splash images are shipped, so only the messages show, in a window as wide as the first.
		SplashScreen splash = new SplashScreen( "/images/splash.gif", "/images/progress.gif",
			"Opening the Swing pieces of com.miralia.util" );
		splash.showSplash();
		LogTopic topic = Log.topic( "SwingExample" );
		topic.println( "Opening the Swing pieces" );

		splash.showMessage( "Opening the log window" );
		SelectiveLog.setAppName( "SwingExample" );
		SelectiveLog.create();

		splash.showMessage( "Opening the graph viewer" );
		final Graph graph = new Graph();
		final DefaultListModel labels = new DefaultListModel();
		for( int i = 0; i < 6; i++ ) {
			graph.addVertice( new Vertice( "vertex " + i, i, new Point() ) );
			labels.addElement( "vertex " + i );
		}
		for( int i = 1; i < 6; i++ )
			graph.addEdge( graph.getVertice( i - 1 ), graph.getVertice( i ), "edge " + i );
		final GraphViewer viewer = new GraphViewer( "Graph", graph );

		splash.showMessage( "Opening the frame" );
		JVisibilityFrame frame = new JVisibilityFrame();
		frame.setTitle( "SwingExample" );
		frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		JMenuBar menuBar = new JMenuBar();
		menuBar.add( new JAppearanceMenu( frame ) );
		JMenu help = new JMenu( "Help" );
		help.add( SystemInfoPanel.createMenuItem( frame, "System information" ) );
		menuBar.add( help );
		frame.setJMenuBar( menuBar );

		final JList list = new JList( labels );
		JButton remove = new JButton( "Remove vertex" );
		remove.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				String label = (String) list.getSelectedValue();
				graph.removeVertice( graph.getVertice( label ) );
				labels.removeElement( label );
				viewer.repaint();
			}
		} );
		list.getSelectionModel().addListSelectionListener(
			new ButtonDisabler( list.getSelectionModel(), remove, false ) );

		JTextArea out = new JTextArea( 8, 30 );
		TextArea err = new TextArea( 8, 30 );
		JTextArea gml = new JTextArea( 8, 30 );
		frame.getContentPane().setLayout( new TableLayout( 2, 3 ) );
		frame.getContentPane().add( new Ticker( new JLabel( "Miralia utilities: " + labels.size() + " vertices" ) ), TableLayout.ENDCOL );
		frame.getContentPane().add( new JScrollPane( list ) );
		frame.getContentPane().add( remove, TableLayout.ENDROW );
		frame.getContentPane().add( new JScrollPane( out ), TableLayout.ENDCOL );
		frame.getContentPane().add( err, TableLayout.ENDROW );
		frame.getContentPane().add( new JScrollPane( gml ), TableLayout.ENDCOL );
		frame.getContentPane().add( new SystemInfoPanel(), TableLayout.ENDROW );
		frame.pack();
		CenterComponent.centerOnScreen( frame );

		System.setOut( new PrintStream( new JTextAreaOutputStream( out ), true ) );
		TextAreaOutputStream.reassignSystemErr( err );
		PrintWriter writer = new PrintWriter( new JTextAreaWriter( gml ) );
		writer.print( graph.toGML() );
		writer.flush();

		splash.hideSplash();
		frame.setVisible( true );
		topic.println( "The log topic echoes here; errors of the look and feel menu show beside it" );
		System.err.println( "System.err shows here" );
	}
}
