package com.miralia.agent.net;

/**
 * This class encapsulates SOCKS proxying.
 */
public class ProxyHandler {

static public final boolean			DEFAULT_USE_PORT_80 = false;
static public final boolean			DEFAULT_USE_SOCKS4 = false;
static public final int				DEFAULT_SOCKS4_PORT = 1080;
static public final String			DEFAULT_SOCKS4_HOST = "";

/**
 * Whether our SOCKS4 proxy has a host set
 */
public static boolean isSocks4Enabled() {
	if ( System.getProperty( "socksProxyHost" ) != null )
		return true;

	return false;
}


/**
 * Which host to use for our SOCKS4 proxy
 */
public static String getSocks4ProxyHost() {
	return System.getProperty( "socksProxyHost" );
}


/**
 * Which port to use for our SOCKS4 proxy
 */
public static int getSocks4ProxyPort() {
	return getSocks4PortFor( System.getProperty( "socksProxyPort" ) );
}

public static int getSocks4PortFor( String port ) {
	if ( port == null )
		return DEFAULT_SOCKS4_PORT;
	try {
		return Integer.parseInt( port );
	} catch( NumberFormatException ne ) {
		return DEFAULT_SOCKS4_PORT;
	}
}


/**
 * Enable the SOCKS4 proxy
 */
public static void enableSocks4Proxy( String serverName, int port ) {
	System.setProperty( "socksProxyHost", serverName );
	System.setProperty( "socksProxyPort", "" + port );
}


/**
 * Disable the SOCKS4 proxy, ie. don't use it anymore
 */
public static void disableSocks4Proxy() {
	System.getProperties().remove( "socksProxyHost" );
	System.getProperties().remove( "socksProxyPort" );
}

}
