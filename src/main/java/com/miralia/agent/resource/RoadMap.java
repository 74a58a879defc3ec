package com.miralia.agent.resource;

import com.miralia.agent.Location;
import com.miralia.agent.Room;
import com.miralia.util.MiraliaResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Implements a Resource which contains a series of Locations.
 */

public class RoadMap extends Resource {
	private Vector locations = new Vector();
	/**
	 * Field initializers run after the super constructor, so getRoom() is already set here and for
	 * DATA_FILE.
	 */
	private RoadMapProxy myProxy = new RoadMapProxy(this);
	
	private String FILE_PREFIX = "RoadMap_";
	private String FILE_SUFFIX = ".dat";
	/**
	 * Example: host "h", port 80 and room "r" give "RoadMap_h80_r.dat". The constructor then
	 * replaces any ':' with '_'.
	 */
	private String DATA_FILE = new String(FILE_PREFIX+
							getRoom().getPlatform().getHostName()+getRoom().getPlatform().getPort()+"_"+getRoom().getName()+FILE_SUFFIX);
	
	public ResourceView getView() {
		return myProxy;
	}
	
	
	/** 
	 * Adds the locations in the given enumeration, if those Locations describe
	 * an existing host and room or an environment, and saves the RoadMap.
	 */
	public void addLocations(Enumeration locations) {
			Object cur;
			while (locations.hasMoreElements()) {
				cur=locations.nextElement();
				if (cur instanceof Location) {
					add((Location) cur);
				}
			}
			saveRoadMapVector();
	}
	
	/**
	 * Adds the given location to the collection of locations. First checks
	 * if the location refers to a location which exists in the Universe.
	 */
	private void add(Location loc) {
		// Duplicates, judged by equals, are never stored twice.
		if (!this.contains(loc)) 
			if (locationExists(loc)) locations.addElement(loc);
	}

	/** 
	 * Returns an enumeration of the Locations in the RoadMap which are
	 * not present in the given enumeration.
	 */
	public Enumeration newLocations(Enumeration newLocations) {
		Vector newlocs = new Vector();
		Vector updateLocations = new Vector();
		while (newLocations.hasMoreElements()) updateLocations.addElement(newLocations.nextElement());		
		int size=locations.size();
		for (int i=0;i<size;i++) {
			if (!updateLocations.contains(locations.elementAt(i))) {
				newlocs.addElement(locations.elementAt(i));
			}
		}
		return newlocs.elements();
	}

	/** Returns an enumeration of the Locations in the RoadMap. */
	public Enumeration getLocations() {
		return locations.elements(); 
	}
	
	/** 
	 * Retruns true if and only if the RoadMap contains the
	 * given Location, otherwise false.
	 */
	public boolean contains(Location loc) {
		return (locations.contains(loc));	
	}
	
	/**
	 * Returns a representation of the RoadMap. 
	 */
	public String toString() {
		String st = new String("RoadMap:");
		Enumeration locationEnum = locations.elements();	
		while (locationEnum.hasMoreElements()) {
			st+=" "+((Location) locationEnum.nextElement()).toString();
		}
		return st;
	}
	
	/**
	 * Checks if the location refers to a host with a room in the Universe.
	 * Currently every location is accepted.
	 */
	private boolean locationExists(Location loc) {
		return true;
	}
	
	/**
	 * Loads the stored RoadMap Vector. 
	 *@return The stored RoadMap Vector
	 */
	private Vector loadRoadMapVector() {
		// Any IOException, including a missing file, leads to null, which the constructor treats
		// as an empty map.
		Vector v=null;
		GZIPInputStream gzipIn;
		ObjectInputStream objectIn;
		try {
			gzipIn=new GZIPInputStream(getInputStream(DATA_FILE));
			objectIn=new ObjectInputStream(gzipIn);
			try {
				v=(Vector)objectIn.readObject();
			} catch (ClassNotFoundException cnf) {
				System.err.println("ClassNotFoundException in RoadMap.loadRoadMapVector() ");
				System.err.println(cnf);
				return null;
			} catch (OptionalDataException ode) {
				System.err.println("OptionalDataException in RoadMap.loadRoadMapVector ");
				ode.printStackTrace();
				return null;
			} finally {
				objectIn.close();
				gzipIn.close();
			}
		} catch(IOException ioe) {
			return null;
		}
		return v;
}

	/** 
	 * Saves the RoadMap Vector to a local file.
	 *@return true if successful
	 */
	private boolean saveRoadMapVector() {
		GZIPOutputStream gzipOut;
		ObjectOutputStream objectOut;
		try {
			// Each save overwrites the whole file. The result is ignored by addLocations.
			gzipOut=new GZIPOutputStream(getOutputStream(DATA_FILE));
			objectOut=new ObjectOutputStream(gzipOut);
			try {
				objectOut.writeObject(locations);
			} finally {
				// Closing finishes the gzip trailer. Without it, the next load cannot read the
				// file.
				objectOut.flush();
				objectOut.close();
				gzipOut.close();
			}
		} catch(IOException ioex) {
			return false;
		}
		return true;
	}
	
	
	private static OutputStream getOutputStream(String fileName) throws IOException {
			File outputFile = MiraliaResource.getMiraliaFile(fileName);
			// give new output stream		
			return new FileOutputStream(outputFile);
	}
	
	private static InputStream getInputStream(String fileName) throws IOException {
			File inputFile = MiraliaResource.getMiraliaFile(fileName);
			// A null file becomes FileNotFoundException, which loading handles as "no saved map".
			if (inputFile == null) {
			throw new FileNotFoundException(fileName);
			}
			// give new input stream		
			return new FileInputStream(inputFile);
	}

	public RoadMap(String name, Room room) {
		super(name, room);
		// Characters like ':' in host or room names are not valid in file names on some file
		// systems.
		DATA_FILE = DATA_FILE.replace(':','_');
		Vector v = loadRoadMapVector();
		// Reloading goes through addLocations, so the file is written again right away.
		if (v!=null) addLocations(v.elements());
	}
}
