package com.miralia.agent.net.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/** 
	An instance of this subclass of ObjectInputStream provides special
	handling for Classes.  In order to use this class you must specify
	a Classloader to be used by inputstream.
**/

class ClassLoaderObjectInputStream extends ObjectInputStream {

	private final ClassLoader classLoader;

	protected Class resolveClass(ObjectStreamClass osc) throws ClassNotFoundException {
		return Class.forName(osc.getName(), false, classLoader);
	}
	
	ClassLoaderObjectInputStream(ClassLoader classLoader, InputStream is) throws IOException {
		super(is);
		this.classLoader = classLoader;
	}
}
