/*
 * Wraps a Room so that agents see only its name, location, home flag and views of its facents,
 * resources and transporter, never the objects themselves. The dictionary getters rebuild a fresh
 * Hashtable from the room's current keys on each call, so a caller holds a snapshot taken at call
 * time. Alias keys appear as separate entries that map to the same facent's proxy.
 */
package com.miralia.agent;

import com.miralia.agent.resource.Resource;
import com.miralia.agent.resource.Transporter;
import com.miralia.agent.resource.TransporterView;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Restricted RoomView with access needed by agents residing in the room.
 */
public class RoomProxy implements RoomView {

    private Room myRoom;

    /**
     * Both fields are replaced wholesale on every getter call and hold only the last snapshot
     * built.
     */
    private Dictionary facentDictionary;
    private Dictionary resourceDictionary;

    public String getName() {
        return myRoom.getName();
    }

    public Location getLocation() {
        return myRoom.getLocation();
    }

    public Dictionary getFacents() {
        constructFacentDictionary();
        return facentDictionary;
    }

    public Dictionary getResources() {
        constructResourceDictionary();
        return resourceDictionary;
    }

    public TransporterView getTransporter() {
        Transporter transporter = myRoom.getTransporter();
        // Relies on the Transporter that Room.init registers under the configured transporter
        // name.
        return (TransporterView)(transporter.getView());
    }

    public boolean isHome() {
        return myRoom.isHome();
    }

    /**
     * Walks every facent key, aliases included, and stores each facent's proxy rather than the
     * facent.
     */
    private void constructFacentDictionary() {
        facentDictionary = new Hashtable();
        Enumeration facentEnum = myRoom.getFacentNames();
        while (facentEnum.hasMoreElements()) {
            String name = (String) facentEnum.nextElement();
            Facent facent = myRoom.getFacent(name);
            facentDictionary.put(name, facent.getProxy());
        }
    }

    private void constructResourceDictionary() {
        // Same pattern for resources, storing each resource's view; the transporter is included
        // because it is a resource.
        resourceDictionary = new Hashtable();
        Enumeration resourceEnum = myRoom.getResourceNames();
        while (resourceEnum.hasMoreElements()) {
            String name = (String) resourceEnum.nextElement();
            Resource resource = myRoom.getResource(name);
            resourceDictionary.put(name, resource.getView());
        }
    }

    public RoomProxy(Room room) {
        myRoom = room;
    }
}
