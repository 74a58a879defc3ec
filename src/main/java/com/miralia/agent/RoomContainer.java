/*
 * Declares how a holder adds, removes, looks up by name and enumerates rooms.
 */
package com.miralia.agent;

import java.util.Enumeration;

public interface RoomContainer {
    public void addRoom(Room room);
    public boolean removeRoom(String roomname);

    public Room getRoom(String roomname);
    public Enumeration getRooms();
}
