/*
 * Sends one plain-text mail by speaking SMTP directly to a mail server on port 25. The server name
 * and administrator address start with built-in defaults and are replaced from the universe
 * constants when the object is built. sendMail reads the server greeting, then sends HELO, MAIL
 * FROM, RCPT TO and DATA in that order, checking each reply code before the next step, and throws
 * ProtocolException with the server's reply line on any unexpected code.
 */
package com.miralia.util;

import com.miralia.agent.UniverseConstants;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.UnknownHostException;

public class EMail
{
    private LogTopic debug = new LogTopic( "EMail" );
    private String host = "mailhost.example";
	public String administrator = "admin@mailhost.example";

	/**
	 * Called by the constructor, so every instance uses the configured server and administrator
	 * address rather than the defaults.
	 */
	public void initialize()
	{
		UniverseConstants constants = UniverseConstants.getInstance();
		host = constants.getMailHostServer();
		administrator = constants.getAdministratorEMail();
	}

	public void sendMail( String aTo, String aFrom, String aSubject, String aMessage )
		throws IOException, ProtocolException, UnknownHostException
	{
		debug.println( "--- Begin Mail----" );
		debug.println( "--- From : " + aFrom );
		debug.println( "--- To   : " + aTo );
		debug.println( "--- Subject: " + aSubject );
		debug.println( "--- Message :\n" + aMessage );
		debug.println( "----------------------" );

		Socket s = new Socket( host, 25 );
		DataInputStream in = new DataInputStream( s.getInputStream() );

		PrintStream out = new PrintStream( s.getOutputStream() );
		String reply;
		boolean eoi;

		// The server must greet first with code 220 before any command may be sent.
		reply = in.readLine();
			debug.println( reply );
		if( !reply.startsWith( "220" ) )
			throw new ProtocolException( reply );
		// A greeting with a hyphen right after the three-digit code, such as "220-...", is one
		// line of several; the else branch reads the next line, and the commands are sent only
		// after a line without that hyphen.
		do
		{
			// check if parameter after ReplyNr is a -
			if( reply.indexOf( '-' ) != 3 )
			{
				out.print( "HELO " + host + "\r\n" );
				out.flush();
				reply = in.readLine();
					debug.println( reply );
				if( !reply.startsWith( "250" ) )
					throw new ProtocolException( reply );

				out.print( "MAIL FROM: " + aFrom + "\r\n" );
				out.flush();
				reply = in.readLine();
					debug.println( reply );
				if( !reply.startsWith( "250" ) )
					throw new ProtocolException( reply );

				out.print( "RCPT TO: " + aTo + "\r\n" );
				out.flush();
				reply = in.readLine();
					debug.println( reply );
				if( !reply.startsWith( "250" ) )
					throw new ProtocolException( reply );

				out.print( "DATA\r\n" );
				out.flush();
				reply = in.readLine();
					debug.println( reply );
				if( !reply.startsWith( "354" ) )
					throw new ProtocolException( reply );

				out.print( "From: " + aFrom + "\r\n" );
				out.print( "To: " + aTo + "\r\n" );
				// The empty line produced by the second line break ends the headers; everything
				// after it is the message body.
				out.print( "Subject: " + aSubject + "\r\n\r\n" );
				out.flush();
				// A line starting with '.' gets a second one, which the server takes off again.
				out.print( aMessage.replaceAll( "\r?\n", "\r\n" ).replaceAll( "(?md)^\\.", ".." ) + "\r\n" );
				// A line holding only a dot ends the DATA section; the server then answers 250 if
				// it accepted the message.
				out.print( ".\r\n" );
				out.flush();
				reply = in.readLine();
					debug.println( reply );
				if( !reply.startsWith( "250" ) )
					throw new ProtocolException( reply );

				out.print( "QUIT\r\n" );
				out.flush();

				in.close();
				debug.println( "End Mail..." );
				s.close();

				eoi = true;
			}
			else
			{
				// Each continuation line of the greeting must also start with 220, or the exchange
				// is aborted.
				reply = in.readLine();
					debug.println( reply );
				if( reply.startsWith( "220" ) )
					eoi = false;
				else
					throw new ProtocolException( reply );
			}
		}
		while( !eoi );
    }

    public static void main( String[] args )
    {
		EMail mailIt = new EMail();

		try
		{
			mailIt.sendMail( "user@mailhost.example", "user@mailhost.example", "Test", "Dit is de messagetext." );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
    }

	public EMail()
	{
		initialize();
	}
}
