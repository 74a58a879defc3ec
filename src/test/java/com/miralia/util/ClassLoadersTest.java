package com.miralia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/**
 * ClassLoaders hands out the class loaders of the startup configuration by name.
 */
public class ClassLoadersTest
{
	@Test
	public void givesRegisteredLoadersAndRefusesOthers()
	{
		Hashtable before = ClassLoaders.loaders;
		try {
			ClassLoaders.setClassLoaders( null );
			assertThrows( RuntimeException.class, () -> ClassLoaders.get( "agentloader" ) );

			Hashtable loaders = new Hashtable();
			loaders.put( "agentloader", getClass().getClassLoader() );
			ClassLoaders.setClassLoaders( loaders );
			assertSame( getClass().getClassLoader(), ClassLoaders.get( "agentloader" ) );
			assertThrows( IllegalArgumentException.class, () -> ClassLoaders.get( "uiloader" ) );
		}
		finally {
			ClassLoaders.setClassLoaders( before );
		}
	}
}
