package com.miralia.agent;

import com.miralia.util.Log;
import com.miralia.util.LogTopic;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * Agent location in the Universe, made of host, port and room.
 * Unlike a URL, comparing locations does not need DNS lookups.
 *
 * Makes use of UniverseConstants.
 */

public class Location implements Serializable, Cloneable {

	/**
	 * debug
	 */
	private static LogTopic debug = Log.topic("Location");

	/**
	 * reference to UniverseConstants
	 */
	private static UniverseConstants universeConstants = UniverseConstants.getInstance();

	/**
	 * protocol used
	 */
	private static String PROTOCOL = universeConstants.getAgentProtocol( );

	/**
	 * Separator between directory names
	 */
	public static final char SEPARATOR = '/';

	/**
	 * Symbol to indicate Port number in
	 */
	public static final char PORT_INDICATOR = ':';

	/**
	 * name of the host
	 */
	private String host = null;

	/**
	 * the port hosting the agents
	 */
	private int    port = -1;

	/**
	 * the room
	 */
	private String room = universeConstants.getDefaultRoomName( );


	/**
	 * Clones this location
	 */
	public Object clone( ) throws CloneNotSupportedException {
		Location loc = (Location)super.clone();
		// The String copies throw on null, so host and room must both be set before cloning.
		loc.host = new String(host);
		loc.room = new String(room);
		return loc;
	}


	/**
	 * Returns the url of this location.
	 * If there is some kind of failure in the construction of the
	 * URL, <code>null</code> is returned.
	 */
	public URL getUrl(){
		URL urlRef = null;
		try {
			urlRef = new URL(PROTOCOL, host,port,room);
		} catch (MalformedURLException ex) {
			debug.println("Malformed URL: ");
			debug.println(toString());
		}

		return urlRef;
	}

	public String toString(){
		return new StringBuffer()
			.append(PROTOCOL)
			.append("://")
			.append(host)
			.append(":")
			.append(port)
			.append(SEPARATOR)
			.append(room)
			.toString();
	}

	/**
	 * This string is much more readable than toString(), when it
	 * comes to default settings.
	 */
	public String toSimpleString(){
		// check host:
		String _host = getHostName();
		String room = getRoomName();
		int _port = getPort();
		// Port -1 and the default room (ignoring case) are left out: host "h", port -1 and the
		// default room give just "h".
		StringBuffer loc = new StringBuffer(_host);
		if (_port != -1){
			loc.append(PORT_INDICATOR);
			loc.append(_port);
		}
		if (
			!room.equalsIgnoreCase(
			universeConstants.getDefaultRoomName()
			)
		){
			loc.append(SEPARATOR);
			loc.append(room);
		}
		return loc.toString();
	}

	/**
	 * Same as equalsExternal
	 */
	public boolean equals(Object obj){
		return equalsExternal(obj);
	}

	public boolean equalsUsingDNS(Object obj){
		if ( !(obj instanceof Location) )
			return false;
		else
			return ((Location)obj).getUrl().equals(getUrl());
	}

	public boolean equalsExternal( Object obj ){
		if ( !(obj instanceof Location) )
			return false;
		Location other = (Location)obj;
		// Host and room are compared ignoring case and without any DNS lookup.
		return this.getHostName().equalsIgnoreCase( other.getHostName() ) &&
			getPort()==other.getPort() &&
			getRoomName().equalsIgnoreCase( other.getRoomName() );
	}

	/**
	 * Compares the location without screening the room
	 */
	public boolean equalsPlatform( Location loc ){
		// Unlike equalsExternal, the host comparison here is case-sensitive, so "Host" and "host"
		// count as different platforms.
		return this.getHostName().equals( loc.getHostName() ) &&
			getPort()==loc.getPort();
	}

	/**
	 * Obtain the protocol
	 */
	public String getProtocol(){
		return PROTOCOL;
	}

	/**
	 * Obtain the host
	 */
	public String getHostName(){
		return host;
	}
	public String getPlatformName(){
		// Gives "h:-1" when no port is set.
		return new StringBuffer().append(host).append(":").append(port).toString();
	}

	public String getRoomName(){
		return room;
	}

	/**
	 * Obtain the Port number
	 */
	public int getPort(){
		return port;
	}

	/**
	 * Get a location. String is in the format: (without quotes)
	 *
	 * 1. "protocol://host:port/room"
	 * 2. "protocol://host:port"
	 * 3. "protocol://host/room"
	 * 4. "host:port/room"
	 * 5. "host:port"
	 * 6. "host/room"
	 * 7. "host/platform/room"
	 * 8. "host"
	 * 9. "host:port/platform/room"
	 *
	 * protocol := any alphabetic string of characters
	 * host     := any name of a host
	 * port     := any positive number   :-)
	 * room     := any name of a host OPTIONALLY followed by a
	 *             slash and a room string.
	 *
	 * The default port numbers are chosen if not explicitly specified.
	 *
	 */
	public static Location parseString( String loc ){
		String room = universeConstants.getDefaultRoomName();
		String host = null;
		String sport = "-1";
		int port;
		String seps = "/" + PORT_INDICATOR;

		// first throw away protocol.
		{ // found the start of the actual name.
			// Everything up to and including the first "://" is dropped, whatever the protocol.
			int s = loc.indexOf( "://" );
			if ( s!=-1 )
				loc = loc.substring( s + 3 );
		}

		// parse the string into separate tokens.
		StringTokenizer tok = new StringTokenizer( loc, seps );
		int nt = tok.countTokens();

		switch ( nt ){
			case 1:
				host = tok.nextToken();
				break;
        	case 2: // could be one of:
				// With two tokens, any slash means host and room. Otherwise the second token is
				// the port.
				if( loc.indexOf(SEPARATOR)!=-1 ){
					// hostname, roomname
					host = tok.nextToken();
					room = tok.nextToken();
				}else{
					//"host:port"
				host = tok.nextToken();
					sport = tok.nextToken();
				}
				break;
			case 3: //must be host:port/room
			case 4: // or host:port/platform/room; a Location keeps no platform name
				// Three or four tokens need the colon before the slash: "h:20434/r" is accepted,
				// while "h/r:1" returns null. Without any colon the second token is read as the
				// port, so it must be numeric.
				if ( loc.indexOf(SEPARATOR) < loc.indexOf(PORT_INDICATOR) ){
					debug.println("Incorrect format.");
					return null;
				}
				host = tok.nextToken();
				sport =  tok.nextToken();
				if ( nt==4 )
					tok.nextToken();
				room = tok.nextToken();
				break;
			// Also reached with zero tokens, such as an empty string, so that input returns null
			// too.
			default: // >4
				debug.println("To many slashes and/"+
					"or colons in " + loc );
				return null;
		}

		// now parse port.
		try{
			// The port stays -1 unless one was given. No range check is made, so "h:99999" is
			// accepted.
			port = Integer.parseInt(sport);
		}catch ( NumberFormatException p ){
			debug.println("Incorrect portnumber in " + loc );
			return null;
		}

		return new Location( host,port,room);
	}


	/**
	 * Obtain the current location of the user that
	 * is running the current virtual machine.  Might
	 * not always succeed in doing this.  If it fails,
	 * the host name is set to 'localhost'.
	 */
	public static Location getCurrentHomeLocation(){
		String host = null;
		try{
			InetAddress localaddr = InetAddress.getLocalHost();
			host = localaddr.getHostName();
		}catch ( UnknownHostException e ){
			/* nop can't find local host */
			host = "localhost";
		}

		// The port stays -1. Only the room differs from getCurrentMarketLocation, which uses the
		// default room.
		return new Location( host, universeConstants.getHomeRoomName());
	}


	/**
	 * Obtain the current location of the user that
	 * is running the current virtual machine.  Might
	 * not always succeed in doing this.  If it fails,
	 * the host name is set to 'localhost'.
	 */
	public static Location getCurrentMarketLocation(){
		String host = null;
		try{
			InetAddress localaddr = InetAddress.getLocalHost();
			host = localaddr.getHostName();
		}catch ( UnknownHostException e ){
			/* nop can't find local host */
			host = "localhost";
		}
		return new Location( host );
	}


	/**
	 * Testing procedure: parses a few sample location strings and prints the result.
	 */
	 public static void main(String args[]){
	 	String[] locs = {"testhost.example","testhost.example/room","testhost.example:20434","testhost.example:20434/room","testhost.example:20500/platform/room","http://testhost.example:20434/room"};
	 	for(int count=0;count<locs.length;count++){
	 		String loc = locs[count];
	 		Location l = parseString(loc);
	 		System.out.println("LocationString: "+loc);
	 		System.out.println("Parsed to:      "+l);
	 		if(l!=null){
	 			System.out.println("Protocol:       "+ l.getProtocol());
	 			System.out.println("Host:           "+ l.getHostName());
	 			System.out.println("Port:           "+ l.getPort());
	 			System.out.println("Platform:       "+ l.getPlatformName());
	 			System.out.println("Room:           "+ l.getRoomName());
	 		}
	 	}
	 }


	/**
	 * Sets from a URL
	 */
	private void parseURL( URL url ){
	    host = url.getHost();

		// Determine the port number; -1 means unknown, so the current port is kept.
		int tmp_port = url.getPort();
		// A URL without a port keeps the current port, which is -1 for a Location built from a
		// URL.
		if ( tmp_port != -1 )
			port = tmp_port;

		// Determine the room name (inc. dir. sub)
		String dir = url.getFile();
		int pos = dir.indexOf( SEPARATOR, 1 );
		if ( pos==-1 )
			pos = dir.length();
		// The room is the path up to a second slash, if any, leading slash kept: "/room/sub" and
		// "/room" both give "/room".
		room = dir.substring(0, pos);
	}


	/**
	 * Sets this location from a URL
	 */
	public void setUrl( URL url ){
		parseURL( url );
	}

	/**
	 * Create a new location on a particular host using default settings
	 * (port -1 and the default room)
	 *
	 */
	public Location( String host ){
		this( host, universeConstants.getDefaultRoomName() );
	}

	/**
	 * Create a location on the specified platform in the
	 * specified room, using the default protocol and
	 * default-default port.
	 *
	 */
	public Location( String host, String room ){
		this( host, -1, room );
	}


	/**
	 * Creates a location on the host and port of the given location, in the given room.
	 */
	public Location(Location loc,String room){
		this(loc.getHostName(),loc.getPort(),room);
	}

	/**
	 * Create a location on a specified platform, in the
	 * specified room.
	 */
	public Location( String host, int port, String room ){
		this.host = host;
		this.port = port;
		this.room = room;
	}


	/**
	 * Construct an agent's location from an URL.  If the
	 * URL is not an agent URL, it would still be nothing
	 * more than an hypothetically valid location.
	 */
	public Location( URL urlRef ){
		// The room starts as the default room and the port as -1 before the URL is applied.
		parseURL( urlRef );
	}
}
