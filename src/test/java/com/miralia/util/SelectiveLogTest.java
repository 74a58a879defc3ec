/*
 * Opens the SelectiveLog window once for the whole class and finds its content pane among the
 * frames that are showing. Tests drive it by clicking buttons and check it by reading its text
 * area, always on the event dispatch thread. All tests share the one window, and JUnit fixes no
 * order among them. So each test toggles every button it clicks back to how it found it.
 */
package com.miralia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The log window opened by SelectiveLog.create(), under a display.
 */
public class SelectiveLogTest
{
	static LogTopic one = Log.topic( "SelectiveLogTest.one" );
	static LogTopic two = Log.topic( "SelectiveLogTest.two" );
	static SelectiveLog log;

	@BeforeAll
	static void open() throws Exception
	{
		one.hide();
		two.hide();
		// Logged before the window exists, so the first test can check that earlier messages are
		// shown.
		one.println( "logged before opening" );
		SelectiveLog.setAppName( "SelectiveLogTest" );
		// invokeAndWait makes sure the window exists before the frame search below.
		SwingUtilities.invokeAndWait( () -> SelectiveLog.create() );
		// The window is known by its title prefix and by being shown; if none matches, log stays
		// null and every test fails.
		for( Frame f : Frame.getFrames() )
			if( f.isShowing() && f.getTitle().startsWith( "SelectiveLog" ) )
				log = (SelectiveLog) ( (JFrame) f ).getContentPane();
	}

	@AfterAll
	static void close() throws Exception
	{
		// Finds the frame through the content pane and hides it on the event dispatch thread.
		SwingUtilities.invokeAndWait( () -> SwingUtilities.getWindowAncestor( log ).setVisible( false ) );
	}

	static String text() throws Exception
	{
		String[] text = new String[1];
		// The one-element array carries the text out of the lambda.
		SwingUtilities.invokeAndWait( () -> text[0] = log.logarea.textArea.getText() );
		return text[0];
	}

	/** Clicks the button or check box with that text. */
	static void click( String label ) throws Exception
	{
		SwingUtilities.invokeAndWait( () -> find( log, label ).doClick() );
	}

	/**
	 * Depth-first search for an AbstractButton whose text equals label exactly; gives null when
	 * none matches. A matching child container is searched a second time to return its result.
	 */
	static AbstractButton find( Container c, String label )
	{
		for( Component child : c.getComponents() ) {
			if( child instanceof AbstractButton && label.equals( ( (AbstractButton) child ).getText() ) )
				return (AbstractButton) child;
			if( child instanceof Container && find( (Container) child, label ) != null )
				return find( (Container) child, label );
		}
		return null;
	}

	@Test
	public void showsTheChosenTopicsIncludingEarlierMessages() throws Exception
	{
		two.println( "logged after opening" );
		assertTrue( text().contains( "logged before opening" ) );
		assertTrue( text().contains( "logged after opening" ) );

		// Clicking topic one's check box turns it off, which hides its message but not topic
		// two's.
		click( "SelectiveLogTest.one" );
		assertFalse( text().contains( "logged before opening" ) );
		assertTrue( text().contains( "logged after opening" ) );

		click( "Select None" );
		assertFalse( text().contains( "logged after opening" ) );
		click( "Select All" );
		assertTrue( text().contains( "logged before opening" ) );
		assertTrue( text().contains( "logged after opening" ) );
	}

	@Test
	public void pauseShowThreadsAndManualUpdate() throws Exception
	{
		// While paused, new messages stay out of the area; unpausing brings them in.
		click( "Pause" );
		two.println( "logged while paused" );
		assertFalse( text().contains( "logged while paused" ) );
		click( "Pause" );
		assertTrue( text().contains( "logged while paused" ) );

		click( "Show threads" );
		String thread = Pattern.quote( Thread.currentThread().getName() );
		// With threads shown, each line holds the topic, whitespace, the logging thread's name,
		// spaces and then the message.
		assertTrue( Pattern.compile( "SelectiveLogTest\\.two\\s*" + thread + " +logged while paused" ).matcher( text() ).find() );
		click( "Show threads" );

		// Turning Auto-update off means topic changes show only after Update, a button present
		// only while auto-update is off.
		click( "Auto-update" );
		click( "SelectiveLogTest.two" );
		assertTrue( text().contains( "logged while paused" ) );
		click( "Update" );
		assertFalse( text().contains( "logged while paused" ) );
		click( "SelectiveLogTest.two" );
		click( "Auto-update" );
		assertTrue( text().contains( "logged while paused" ) );
		assertNull( find( log, "Update" ) );
	}
}
