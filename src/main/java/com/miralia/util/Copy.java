/*
 * Makes a deep copy by serializing the object to a byte array and reading it back, so every object
 * reached from it must be serializable.
 */
package com.miralia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Copy
{
	public static Object of( Object source )
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			new ObjectOutputStream( bos).writeObject( source );
			ByteArrayInputStream bis = new ByteArrayInputStream( bos.toByteArray());
			return new ObjectInputStream( bis).readObject();
		}
		catch( Exception e )
		{
		}

		// Any failure during writing or reading ends up here, so null means the copy could not be
		// made.
		return null;
	}

	private Copy(){}
}
