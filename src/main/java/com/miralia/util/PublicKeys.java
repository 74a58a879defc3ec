package com.miralia.util;

import java.security.PublicKey;
import java.util.Hashtable;

/**
 * Access point for the public keys that the startup-config XML names.
 */
public class PublicKeys
{
	/**
	 * Null until setPublicKeys is called. Keyed by key name.
	 */
	protected static Hashtable keys;

	/**
	 * Get the public key by name.
	 * @param name the name of the key.
	 * @return the key, or null if there is none of that name.
	 */
	public static PublicKey get( String name )
	{
		if( keys == null )
			return null;
		return (PublicKey) keys.get( name );
	}

	public static void setPublicKeys( Hashtable keysMap )
	{
		// The map is stored as given, so keys added to it later show up here.
		keys = keysMap;
	}
}
