package com.miralia.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates objects of a class loaded by name through a given class loader.
 */
public class ObjectConstructor
{
	/**
	 * Loads the class and calls its public constructor whose parameters accept
	 * the given types.
	 *
	 * @param loader the class loader to load the class with.
	 * @param className the name of the class.
	 * @param args the constructor's arguments.
	 * @param types the types of the arguments.
	 * @return the new object.
	 */
	public static Object construct( ClassLoader loader, String className, Object[] args, Class[] types )
		throws ClassNotFoundException, NoSuchMethodException, InstantiationException,
		       IllegalAccessException, InvocationTargetException
	{
		Class c = Class.forName( className, true, loader );
		try {
			return c.getConstructor( types ).newInstance( args );
		}
		catch( NoSuchMethodException e ) {
			// The types may be subclasses of the declared parameter types.
			Constructor[] constructors = c.getConstructors();
			for( int i = 0; i < constructors.length; i++ ) {
				Class[] params = constructors[i].getParameterTypes();
				if( params.length != types.length )
					continue;
				boolean fits = true;
				for( int j = 0; j < params.length && fits; j++ )
					fits = params[j].isAssignableFrom( types[j] );
				if( fits )
					return constructors[i].newInstance( args );
			}
			throw e;
		}
	}
}
