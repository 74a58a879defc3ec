package com.miralia.util;

import java.util.Hashtable;

/**
 * Access point for any (Factory-) class loader which has a name by which it may be set.
 */
public class ClassLoaders
{
	/**
	 * Null until setClassLoaders is called. Keyed by loader name.
	 */
	protected static Hashtable loaders;

	/**
	 * Get the class loader by name.
	 * @param name the name of the class loader.
	 * @return the requested class loader, never null.
	 */
	public static ClassLoader get( String name )
	{
		// Reports a registry that was never set separately from an unknown name.
		if( loaders == null )
			throw new RuntimeException( ClassLoaders.class.getName() + " has not yet been initialized." );

		ClassLoader rv = (ClassLoader) loaders.get( name );
		if( rv == null )
			throw new IllegalArgumentException( "Classloader " + name + " does not exist. Check the startup-config XML " + " file that was used to start this application." );

		return rv;
	}

	public static void setClassLoaders( Hashtable loadersMap )
	{
		// The map is stored as given, so later changes to it by the caller show up here.
		loaders = loadersMap;
	}
}
