/*
 * Opens SystemInfoPanel through its main and through the menu item it creates, then finds the
 * resulting window among all open windows. For the frame it checks that the tree has a "system"
 * root and a java branch holding the running Java version. For the dialog it checks that it
 * carries the title given to the menu item. Each window is disposed on the event thread at the
 * end.
 */
package com.miralia.util.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;

/**
 * SystemInfoPanel from its main and from its menu item, under a display.
 */
public class SystemInfoPanelTest
{
	/**
	 * Depth-first search for the first descendant of the given class; a subtree that holds a match
	 * is searched twice, once to test and once to return it.
	 */
	static Component find( Container c, Class type )
	{
		for( Component child : c.getComponents() ) {
			if( type.isInstance( child ) )
				return child;
			if( child instanceof Container && find( (Container) child, type ) != null )
				return find( (Container) child, type );
		}
		return null;
	}

	/** @return the child of parent whose label starts with prefix, or null. */
	static Object child( TreeModel model, Object parent, String prefix )
	{
		for( int i = 0; i < model.getChildCount( parent ); i++ )
			if( model.getChild( parent, i ).toString().startsWith( prefix ) )
				return model.getChild( parent, i );
		return null;
	}

	/**
	 * Returns a showing window of the given class that contains a SystemInfoPanel, so other open
	 * windows are passed over.
	 */
	static Window showing( Class type )
	{
		for( Window w : Window.getWindows() )
			if( w.isShowing() && type.isInstance( w ) && find( w, SystemInfoPanel.class ) != null )
				return w;
		return null;
	}

	@Test
	public void mainShowsTheSystemPropertiesAsATree() throws Exception
	{
		SwingUtilities.invokeAndWait( () -> SystemInfoPanel.main( new String[0] ) );
		Window frame = showing( JFrame.class );
		TreeModel model = ( (JTree) find( frame, JTree.class ) ).getModel();
		assertEquals( "system", model.getRoot().toString() );
		Object java = child( model, model.getRoot(), "java" );
		// Children of the java node are labelled "name = value", so java.version shows as "version
		// = " followed by its value.
		assertNotNull( child( model, java, "version = " + System.getProperty( "java.version" ) ) );

		SwingUtilities.invokeAndWait( () -> frame.dispose() );
	}

	@Test
	public void menuItemOpensTheDialog() throws Exception
	{
		JMenuItem[] item = new JMenuItem[1];
		SwingUtilities.invokeAndWait( () -> item[0] = SystemInfoPanel.createMenuItem( null, "Info" ) );
		// Clicked with invokeLater so the test thread goes on to poll for the dialog even while
		// the click is still running on the event thread.
		SwingUtilities.invokeLater( () -> item[0].doClick() );
		Window dialog = null;
		// Polls every 50 ms for up to 100 tries, about five seconds, until the dialog shows.
		for( int i = 0; i < 100 && dialog == null; i++ ) {
			Thread.sleep( 50 );
			dialog = showing( JDialog.class );
		}
		assertEquals( "Info", ( (JDialog) dialog ).getTitle() );
		Window shown = dialog;
		SwingUtilities.invokeAndWait( () -> shown.dispose() );
	}
}
