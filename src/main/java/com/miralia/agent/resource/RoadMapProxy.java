package com.miralia.agent.resource;

import java.util.Enumeration;

/**
 * The only possible operation on a RoadMap is getting the
 * new Locations. 
 * This proxy only allows that operation.
 */

public class RoadMapProxy extends ResourceProxy {
	/**
	 * Kept as a RoadMap so newLocations can be called without casting myResource.
	 */
	final private RoadMap myRoadmap;
	
	public Enumeration newLocations(Enumeration newLocations) {
		return myRoadmap.newLocations(newLocations);
	}
	
	public RoadMapProxy(RoadMap rm) {
		super(rm);
		myRoadmap = rm;
	}
}
