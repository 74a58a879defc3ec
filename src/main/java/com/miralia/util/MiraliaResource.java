package com.miralia.util;

import com.miralia.agent.UniverseConstants;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Gives access to resources on the class path, as well as the location
 * of the user's Miralia directory.
 */

public class MiraliaResource {

    /**
     * Name of the Miralia folder, within the user.home of the runtime.
     */
    public final static String MIRALIA_FOLDER = "miralia";
    public final static String MIRALIA_PREF_FOLDER =
	MIRALIA_FOLDER + "/" + UniverseConstants.getInstance().getVersion();


    public static File getMiraliaPrefFolder() {
	File miraliaDirectory = new File(getUserHome(), MIRALIA_FOLDER);
	ensureExistenceOfDirectory(miraliaDirectory);

	miraliaDirectory = new File(getUserHome(), MIRALIA_PREF_FOLDER);
	ensureExistenceOfDirectory(miraliaDirectory);
	return miraliaDirectory;
    }

    /**
     * Returns the URL of the resource with the given name, or null
     * if the resource could not be located. Please note that it is
     * not guaranteed that this URL points to a file protocol
     * resource, i.e. the resource may be located inside a jar
     * archive.
     */
    public static URL getResource(String name) {
	URL url = null;

	if (resourceClass != null) {
	    url = resourceClass.getResource(name);
	} else {
	    // lazy initialization
	    resourceClass = loadClass("com.miralia.util.MiraliaResource");
	    url = resourceClass.getResource(name);
	}

	if (url == null) {
	    // try system resource just in case
	    url = ClassLoader.getSystemResource(name);
	}

	return url;
    }


    public static InputStream getResourceAsStream(String name) {
	InputStream stream = null;

	if (resourceClass != null) {
	    stream = resourceClass.getResourceAsStream(name);
	} else {
	    // lazy initialization
	    resourceClass = loadClass("com.miralia.util.MiraliaResource");
	    stream = resourceClass.getResourceAsStream(name);
	}

	if (stream == null) {
	    stream = ClassLoader.getSystemResourceAsStream(name);
	}

	return stream;
    }

    /**
     * Returns a new ImageIcon loaded from a Miralia resource.
     *	
     * @return null if the resource could not be found.
     */
    public static ImageIcon getImageIcon(String name) {
	URL url = getResource(name);
	if (url == null) {
	    return null;
	} else {
	    return new ImageIcon(url);
	}
    }

    public static JLabel getImageLabel(String name) {
	ImageIcon icon = getImageIcon(name);
	JLabel label;
	if (icon == null) {
	    label = new JLabel("Broken image", JLabel.CENTER);
	    label.setForeground(Color.green);
	    label.setBackground(Color.black);
	    label.setOpaque(true);
	} else {
	    label = new JLabel(icon, JLabel.CENTER);
	    label.setVerticalAlignment(JLabel.CENTER);
	    label.setSize(icon.getIconWidth(), icon.getIconHeight());
	}
	return label;
    }


    /** Returns a File object for the given filename within
     * the user's Miralia Directory. Does not create or
     * actually check the existence of the file on disk.
     */
    public static File getMiraliaFile(String filename) {
	return new File(getMiraliaPrefFolder(), filename);
    }


    ///////////////////////////////////////////////////////////////////////
    // Private section

    private static String getUserHome() {
	return System.getProperty("user.home");
    }

    private static void ensureExistenceOfDirectory(File f) {
	if (!f.exists()) {
	    f.mkdir();
	    System.out.println("Created Miralia directory " + f);
	} else if (!f.isDirectory()) {
	    System.err.println("There exists a file called " + f);
	    System.err.println("Please remove this file.");
	    throw new RuntimeException(f.toString() +
				       " is not a directory");
	}
    }

    ///////////////////////////////////////////////////////////////////////
    // Testing section


    public static void main(String[] argv) throws IOException {
	String filename = "IEP.DAT";
	String filecontents = "Hello world.";

	// create the file
	File miraliaDirectory = getMiraliaPrefFolder();
	File iep = new File(miraliaDirectory, filename);
	System.out.println("Creating file " + iep);
	FileWriter fw = new FileWriter(iep);
	BufferedWriter bw = new BufferedWriter(fw);
	bw.write(filecontents);
	bw.newLine();
	bw.flush();
	bw.close();
	fw.close();
	System.out.println("Written " + filecontents + " to " + iep);

	// opening it again
	FileReader fr = new FileReader(iep);
	BufferedReader br = new BufferedReader(fr);
	String str = br.readLine();
	br.close();
	fr.close();
	System.out.println("Read " + str + " from " + iep);
	System.out.println("This seems " +
			   (filecontents.equals(str) ? "OK" : "not OK"));

	// removing it
	boolean b = iep.delete();
	System.out.println(iep + " deleted " +
			   (b ? "successfully" : "unsuccessfull"));
    }


    ///////////////////////////////////////////////////////////////////////
    // Loads a class by name, turning a missing class into a NoClassDefFoundError.

    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	}
	catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    ///////////////////////////////////////////////////////////////////////


    private static Class resourceClass;
}
