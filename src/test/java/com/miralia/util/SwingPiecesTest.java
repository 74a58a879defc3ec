/*
 * Builds the Swing pieces of com.miralia.util and checks what they visibly do: switching look and
 * feel, showing and hiding interested components, splash windows, TableLayout placement,
 * ScrollComponent ticks, ButtonDisabler and output streams into text areas. Most building and
 * changing happens on the event dispatch thread through onEdt. Calling onEdt with an empty task
 * waits until events queued by the previous task have run. Tests that change global state or open
 * windows put the state back or dispose the windows in finally blocks.
 */
package com.miralia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.io.PrintStream;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.Test;

/**
 * The Swing pieces of com.miralia.util, under a display.
 */
public class SwingPiecesTest
{
	/** A component that wants to know whether its window is shown. */
	static class Interested extends JLabel implements ComponentVisibilityInterest
	{
	}

	/**
	 * invokeAndWait blocks until r has run on the event dispatch thread; a failure inside it
	 * reaches the test wrapped in InvocationTargetException.
	 */
	static void onEdt( Runnable r ) throws Exception
	{
		SwingUtilities.invokeAndWait( r );
	}

	@Test
	public void appearanceMenuSwitchesTheFramesLookAndFeel() throws Exception
	{
		JFrame frame = new JFrame();
		JButton button = new JButton( "b" );
		onEdt( () -> {
			// The assertions below take item 1 of this menu to be Motif.
			JAppearanceMenu menu = new JAppearanceMenu( frame );
			frame.getContentPane().add( button );
			( (JRadioButtonMenuItem) menu.getItem( 1 ) ).doClick();
		} );
		try {
			assertEquals( "Motif", UIManager.getLookAndFeel().getID() );
			// The button's UI changed as well, so the switch reached the existing components of
			// the frame.
			assertTrue( button.getUI().getClass().getName().contains( "Motif" ) );
		}
		finally {
			onEdt( () -> {
				try {
					// Sets Metal back so later tests do not run under Motif; Runnable cannot throw
					// checked exceptions, hence the wrapping.
					UIManager.setLookAndFeel( new MetalLookAndFeel() );
				}
				catch( Exception e ) {
					throw new RuntimeException( e );
				}
				frame.dispose();
			} );
		}
	}

	@Test
	public void visibilityFrameShowsAndHidesInterestedComponents() throws Exception
	{
		JVisibilityFrame frame = new JVisibilityFrame();
		JPanel inner = new JPanel();
		Interested label = new Interested();
		onEdt( () -> {
			frame.getContentPane().add( inner );
			label.setVisible( false );
			inner.add( label );
		} );
		// Adding the interested label under the frame made it visible again despite the earlier
		// setVisible(false).
		assertTrue( label.isVisible() );
		onEdt( () -> { frame.pack(); frame.setVisible( true ); } );
		onEdt( () -> frame.setVisible( false ) );
		// Lets the events from hiding the frame run before visibility is checked.
		onEdt( () -> { } );
		assertFalse( label.isVisible() );
		onEdt( () -> frame.setVisible( true ) );
		onEdt( () -> { } );
		assertTrue( label.isVisible() );
		onEdt( () -> inner.remove( label ) );
		// Taking the label out of the frame's tree hides it.
		assertFalse( label.isVisible() );
		onEdt( () -> frame.dispose() );
	}

	@Test
	public void splashScreenShowsMissingImageAndMessages() throws Exception
	{
		SplashScreen[] splash = new SplashScreen[2];
		int[] x = new int[1];
		onEdt( () -> {
			// The image is missing, so this splash shows a "Broken image" label in its place.
			splash[0] = new SplashScreen( "/no/such/image.gif" );
			splash[1] = new SplashScreen( "/no/such/top.gif", "/no/such/bottom.gif", "Starting" );
			// Centred when made; once shown, a window without a window manager may read 0 for a while.
			x[0] = splash[1].getX();
			splash[1].showSplash();
			splash[1].showMessage( "Loading" );
		} );
		try {
			assertEquals( "Broken image", ( (JLabel) splash[0].getContentPane().getComponent( 0 ) ).getText() );
			assertSame( splash[1], SplashScreen.getInstance() );
			assertTrue( splash[1].isShowing() );
			// The message is shown with "..." appended.
			assertEquals( "Loading...", ( (JLabel) splash[1].getContentPane().getComponent( 1 ) ).getText() );
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			// Centring uses integer division: with a screen 1920 wide and a splash 400 wide, x is
			// (1920 - 400) / 2 = 760.
			assertEquals( ( screen.width - splash[1].getWidth() ) / 2, x[0] );
			onEdt( () -> splash[1].hideSplash() );
			assertFalse( splash[1].isShowing() );
		}
		finally {
			onEdt( () -> { splash[0].dispose(); splash[1].dispose(); } );
		}
	}

	@Test
	public void tableLayoutPlacesCellsAndRefusesExtraRows() throws Exception
	{
		JPanel table = new JPanel( new TableLayout( 2, 2 ) );
		JButton a = new JButton( "a" ), b1 = new JButton( "b1" ), b2 = new JButton( "b2" );
		JButton c = new JButton( "c" ), d = new JButton( "d" );
		// In a 2 by 2 table, ENDCOL closes a cell and ENDROW closes a row. So a fills cell (0,0),
		// b1 and b2 share (0,1), c fills (1,0) and d fills (1,1).
		table.add( a, TableLayout.ENDCOL );
		table.add( b1 );
		table.add( b2, TableLayout.ENDROW );
		table.add( c, TableLayout.ENDCOL );
		table.add( d, TableLayout.ENDROW );
		table.setSize( table.getPreferredSize() );
		table.doLayout();
		assertEquals( 0, a.getX() );
		assertEquals( a.getWidth(), b1.getX() );
		// A delta of 1 allows for rounding when b1 and b2 split their cell.
		assertEquals( b1.getX() + b1.getWidth(), b2.getX(), 1 );
		assertEquals( a.getHeight(), c.getY() );
		assertEquals( c.getY(), d.getY() );
		assertEquals( b1.getX(), d.getX() );
		// Both rows are full, so a fifth component is refused.
		assertThrows( IllegalArgumentException.class, () -> table.add( new JButton( "e" ) ) );

		// The later component of a cell needs more than an equal share, so the earlier one gets
		// what is left.
		JPanel cell = new JPanel( new TableLayout( 1, 1 ) );
		JPanel small = new JPanel(), wide = new JPanel();
		small.setMinimumSize( new Dimension( 10, 10 ) );
		wide.setMinimumSize( new Dimension( 80, 10 ) );
		cell.add( small );
		cell.add( wide, TableLayout.ENDROW );
		cell.setSize( 100, 20 );
		cell.doLayout();
		// An equal share of 100 is 50 each, but wide needs at least 80, so it gets 80 and small
		// gets the 100 - 80 = 20 left over.
		assertEquals( 20, small.getWidth() );
		assertEquals( 20, wide.getX() );
		assertEquals( 80, wide.getWidth() );

		// A row with no components yet leaves the columns their widths.
		JPanel half = new JPanel( new TableLayout( 2, 2 ) );
		JButton e = new JButton( "e" ), f = new JButton( "f" );
		half.add( e, TableLayout.ENDCOL );
		half.add( f, TableLayout.ENDROW );
		half.setSize( 200, 50 );
		half.doLayout();
		assertTrue( e.getWidth() > 0 );
		// The empty second row leaves the first row's two columns spanning the full 200, within
		// rounding.
		assertEquals( 200, e.getWidth() + f.getWidth(), 1 );
	}

	@Test
	public void scrollComponentScrollsItsContent() throws Exception
	{
		JLabel content = new JLabel( "scrolling content" );
		ScrollComponent scroll = new ScrollComponent( content, 1, ScrollComponent.LEFT );
		JFrame frame = new JFrame();
		onEdt( () -> {
			frame.getContentPane().add( scroll );
			frame.pack();
			frame.setVisible( true );
			scroll.startScrolling();
		} );
		// Polls for at most about 100 × 20 ms = 2 s for the first completed round.
		for( int i = 0; i < 100 && scroll.getRounds() == 0; i++ )
			Thread.sleep( 20 );
		onEdt( () -> scroll.stopScrolling() );
		onEdt( () -> { } );
		assertTrue( scroll.getRounds() > 0 );
		// Scrolling left moves the content's x below zero.
		assertTrue( content.getX() < 0 );
		onEdt( () -> frame.dispose() );
	}

	@Test
	public void scrollComponentKeepsItsContentInViewEachWay() throws Exception
	{
		// Scrolling right and down, the view position wraps into the view instead of going
		// negative, where the viewport shows empty space.
		JLabel content = new JLabel();
		ScrollComponent scroll = new ScrollComponent( content, 1, ScrollComponent.RIGHT );
		scroll.setDirection( ScrollComponent.DOWN );
		// The content is not laid out, so its size is set by hand; each actionPerformed call is
		// one scroll tick.
		content.setSize( 100, 20 );
		for( int i = 0; i < 3; i++ )
			scroll.actionPerformed( null );
		assertEquals( new Point( -47, -7 ), content.getLocation() );
		assertEquals( 2, scroll.getRounds() );

		// Built without content, it ticks without a view and shows the one set later.
		ScrollComponent later = new ScrollComponent();
		// A tick with no view yet must not throw.
		later.actionPerformed( null );
		JLabel shown = new JLabel( "shown" );
		later.setView( shown );
		assertTrue( SwingUtilities.isDescendingFrom( shown, later ) );
	}

	@Test
	public void buttonDisablerFollowsTheSelection() throws Exception
	{
		DefaultListModel model = new DefaultListModel();
		model.addElement( "one" );
		JList list = new JList( model );
		JButton[] buttons = { new JButton( "x" ), new JButton( "y" ) };
		list.getSelectionModel().addListSelectionListener(
			new ButtonDisabler( list.getSelectionModel(), buttons, false ) );
		// With nothing selected at the start, the disabler leaves the buttons disabled.
		assertFalse( buttons[1].isEnabled() );
		list.setSelectedIndex( 0 );
		assertTrue( buttons[0].isEnabled() && buttons[1].isEnabled() );
		list.clearSelection();
		assertFalse( buttons[0].isEnabled() );
	}

	@Test
	public void outputStreamsAppendToTextAreas() throws Exception
	{
		JTextArea swingArea = new JTextArea();
		PrintStream swing = new PrintStream( new JTextAreaOutputStream( swingArea ), true );
		// Writing offset 1, length 3 of "abcdef" gives "bcd", and print then appends "!".
		swing.write( "abcdef".getBytes(), 1, 3 );
		swing.print( '!' );
		assertEquals( "bcd!", swingArea.getText() );

		TextArea awtArea = new TextArea();
		PrintStream err = System.err;
		try {
			// Replaces System.err with a stream into awtArea; the finally block puts the original
			// back.
			TextAreaOutputStream.reassignSystemErr( awtArea );
			System.err.print( "to the area" );
			System.err.flush();
		}
		finally {
			System.setErr( err );
		}
		// A second stream on the same area appends rather than replaces; offset 1, length 2 of
		// "xyz" gives "yz".
		new TextAreaOutputStream( awtArea ).write( "xyz".getBytes(), 1, 2 );
		assertEquals( "to the areayz", awtArea.getText() );
	}
}
