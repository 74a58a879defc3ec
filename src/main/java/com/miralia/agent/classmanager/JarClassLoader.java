package com.miralia.agent.classmanager;

import com.miralia.util.LogTopic;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Contains a loaded bundle and the ClassLoader that has been created
 * to load classes from that bundle.
 */
public class JarClassLoader
    extends URLClassLoader
{
    //--------------------------------------------------------------------------------
    // Variables
    //--------------------------------------------------------------------------------

    private static LogTopic debug = new LogTopic("JarClassLoader");

    /** The jar-file id for the bundle associated with the class loader */
    private JarFileId jarFileId;

    /** The URL of the bundle associated with the class loader */
    private URL url;

    //--------------------------------------------------------------------------------
    // Public
    //--------------------------------------------------------------------------------

    /** Returns the JarFileId for this JarClassLoader. */
    public JarFileId getJarFileId()
    {
        return jarFileId;
    }

    /**
     * Looks in this bundle before the parent, so a class packaged in the bundle wins over a
     * same-named class the parent could supply.
     */
    public synchronized Class loadClass(String className, boolean resolveClassNeeded)
	throws ClassNotFoundException
    {
	Class clazz = findLoadedClass(className);
	if (clazz == null) {
	    try {
		// Searches only this loader's bundle URL, without asking the parent first.
		clazz = findClass(className);
	    }
	    catch (ClassNotFoundException e) {
		// Only classes missing from the bundle reach normal parent-first delegation, which also
		// handles resolution for that path.
		return super.loadClass(className, resolveClassNeeded);
	    }
	}
	// Reached for classes already loaded here or just found in the bundle, so resolution is
	// applied here.
	if (resolveClassNeeded)
	{
	  resolveClass(clazz);
	}
	return clazz;
    }


    /**
     * Utility routine that turns this JarClassLoader into a
     * human-readable String.
     *
     * @return A printable version of this JarClassLoader.
     */
    public String toString()
    {
        return "JarClassLoader["+
            "id="+this.jarFileId+","+
            "url="+this.url+
            "]";
    }

    //--------------------------------------------------------------------------------
    // Package
    //--------------------------------------------------------------------------------

    /**
     * @param jarFileId A JarFileId identifying the bundle associated with
     *   this class loader.
     * @param bundleURL The URL of the bundle associated with this class loader.
     */
    JarClassLoader(
        JarFileId jarFileId,
        URL bundleURL)
    {
        // The bundle is the only URL searched; the parent is the default one.
        super(new URL[]{bundleURL});
        this.jarFileId = jarFileId;
        this.url = bundleURL;
    }

    /**
     * @param jarFileId A JarFileId identifying the bundle associated with
     *   this class loader.
     * @param bundleURL The URL of the bundle associated with this class loader.
     */
    JarClassLoader(
        JarFileId jarFileId,
        URL bundleURL,
        ClassLoader parent)
    {
        // Same as above, but classes not in the bundle are delegated to the given parent.
        super(new URL[]{bundleURL}, parent);
        this.jarFileId = jarFileId;
        this.url = bundleURL;
    }
    
}
