/*
 * Checks how EventDispatcher.fireExtEvent delivers a Sound, an event that names Hearer as its
 * listener interface and "heard", or whatever method is set, as its method. The first test shows
 * that every matching listener is called even when some throw runtime exceptions. Those exceptions
 * come back together as one MultipleExceptions, a listener added twice is called once, and a
 * listener without Hearer's method is passed over. The second test shows that an Error stops
 * dispatch at once, and that an unknown method name is signalled to the event instead of thrown.
 */
package com.miralia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.EventListener;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * EventDispatcher hands an ExtEventObject to the listeners of its interface.
 */
public class EventDispatcherTest
{
	public interface Hearer extends EventListener
	{
		void heard( Sound e );
	}

	/** An event for Hearer.heard, or for the method named by method. */
	public static class Sound extends ExtEventObject
	{
		/**
		 * Left writable so a test can name a method that Hearer lacks.
		 */
		String method = "heard";
		/**
		 * Stays null unless the dispatcher signals an unknown method.
		 */
		NoSuchMethodException illegal;

		Sound( Object source )
		{
			super( source );
		}

		public Class getListenerInterface()
		{
			return Hearer.class;
		}

		public String getMethodName()
		{
			return method;
		}

		public void signalIllegalMethodName( NoSuchMethodException e )
		{
			illegal = e;
		}
	}

	@Test
	public void collectsListenerExceptionsAfterCallingEveryListener() throws Exception
	{
		Vector heard = new Vector();
		EventDispatcher dispatcher = new EventDispatcher();
		Hearer recorder = e -> heard.addElement( e );
		dispatcher.addListener( (Hearer) e -> { throw new IllegalStateException( "first failed" ); } );
		dispatcher.addListener( recorder );
		dispatcher.addListener( recorder );
		// A listener with no heard method; it must not keep the last listener from being called.
		dispatcher.addListener( new EventListener() { } );
		dispatcher.addListener( (Hearer) e -> { throw new IllegalArgumentException( "last failed" ); } );

		Sound sound = new Sound( this );
		MultipleExceptions thrown = assertThrows( MultipleExceptions.class, () -> dispatcher.fireExtEvent( sound ) );
		assertTrue( thrown.getMessage().contains( "first failed" ) && thrown.getMessage().contains( "last failed" ) );
		assertEquals( 1, heard.size() );
		assertSame( sound, heard.elementAt( 0 ) );

		// One removal takes out the recorder although it was added twice, so the second dispatch
		// leaves heard at one entry.
		dispatcher.removeListener( recorder );
		assertThrows( MultipleExceptions.class, () -> dispatcher.fireExtEvent( sound ) );
		assertEquals( 1, heard.size() );
	}

	@Test
	public void errorsStopAndUnknownMethodsAreSignalled() throws Exception
	{
		Vector heard = new Vector();
		EventDispatcher dispatcher = new EventDispatcher();
		dispatcher.addListener( (Hearer) e -> { throw new AssertionError( "stop" ); } );
		dispatcher.addListener( (Hearer) e -> heard.addElement( e ) );
		// The Error from the first listener escapes at once, so the second listener never records
		// anything.
		assertThrows( AssertionError.class, () -> dispatcher.fireExtEvent( new Sound( this ) ) );
		assertTrue( heard.isEmpty() );

		Sound unknown = new Sound( this );
		unknown.method = "smelled";
		// This returns normally; the only sign of the bad name is the exception handed to
		// signalIllegalMethodName.
		dispatcher.fireExtEvent( unknown );
		assertNotNull( unknown.illegal );
		assertTrue( heard.isEmpty() );
	}
}
