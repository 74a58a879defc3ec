package com.miralia.toolkit;

import com.miralia.agent.FreezingRoom;
import com.miralia.agent.PersistentRoom;
import com.miralia.agent.Platform;
import com.miralia.agent.Room;
import com.miralia.agent.UniverseConstants;
import com.miralia.agent.resource.Resource;

import iaik.security.provider.IAIK;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.security.Security;
import java.util.Enumeration;

/**
 * EnvironmentFactory
 * 
 * Factory to create certain elements of the Miralia environment.
 * 
 * 
 * @see Platform
 * @see Room
 * @see #getInstance
 */

public class EnvironmentFactory
{
	
	/**
	 * Must stay above the constants below, since static finals are initialized in textual order
	 * and they read this instance.
	 */
	private final static UniverseConstants universeConstants = UniverseConstants.getInstance();

	/**
	 * The default platform name which should be reused. Retrieved from
	 * UniverseConstants
	 */
	private final static String DEFAULT_PLATFORM = universeConstants.getDefaultPlatformName();

	/**
	 * The default name for a Room which should be reused. Retrieved from
	 * UniverseConsants.
	 */
	private final static String DEFAULT_ROOM = universeConstants.getDefaultRoomName();

	/**
	 * Trusted server.
	 */
	private final static boolean isTrustedServer = true;

	/**
	 * The default portnumber for the environment.
	 */
	private final static int DEFAULT_PORT = universeConstants.getServerPortNumber();

	/**
	 * Lazily created. Each new instance adds the IAIK provider in its constructor.
	 */
	protected static EnvironmentFactory instance = null;
	
	/**
	 * Get the singleton reference of the EnvironmentFactory.
	 * 
	 * @return the one and only instance of the EnvironmentFactory
	 */

	public static EnvironmentFactory getInstance()
	{
		if (instance == null)
			instance = new EnvironmentFactory();
		return instance;
	}
	
	/**
	 * Ensures the port is not occupied by any other program.
	 * @param port The port number to check for availability.
	 * @throws PortInUseException When the port is already in use.
	 */
	private void checkPort(int port) throws PortInUseException
	{
		try
		{
			// Binding and closing a socket probes whether the port is currently free. The socket
			// is not held open afterwards.
			ServerSocket s = new ServerSocket(port);
			s.close();
		} catch (BindException be)
		{
			// Only a bind failure counts as the port being in use.
			throw new PortInUseException(port);
		} catch (IOException ioe)
		{
			// Any other I/O failure is printed, and the check then passes as if the port were
			// free.
			System.err.println("Uncatched exception");
			System.err.println(ioe);
		}
	}

	/**
	 * Create a default platform with default portnummer. The port is opened to
	 * check for availability.
	 * 
	 * @return Platform by default known as Platform without name
	 * @throws PortInUseException when the default port is in use.
	 */
	public Platform createPlatform() throws PortInUseException
	{
		return createPlatform(DEFAULT_PLATFORM);
	}

	/**
	 * Create a platform with the user-defined name, and with default
	 * portnummer. The port will be opened to ensure availability.
	 * @param name Name for new Platform
	 * @return Platform
	 * @throws PortInUseException Platform creation failed
	 */
	public Platform createPlatform(String name) throws PortInUseException
	{
		return createPlatform(name, DEFAULT_PORT);
	}

	/**
	 * Create a Platform with user-defined name and user-defined port number.
	 * @param name The Platform name.
	 * @param portNummer The portnummer, a new ServerSocket is opened to ensure the port is not already in use.
	 * @return Platform
	 * @throws PortInUseException The defined port number is already in use
	 */

	public Platform createPlatform(String name, int portNummer) throws PortInUseException
	{
		checkPort(portNummer);
		// The platform is given a single-element port array holding the checked port.
		return new Platform(name, isTrustedServer, new int[] { portNummer });
	}

	/**
	 * Construct a Room with default room name on the given Platform.
	 * @param platform needs an existing Platform
	 * @return a room not known to have a searchable name.
	 * @throws DuplicateRoomNameException A room with the default room name is already registered on the Platform.
	 */
	public Room createRoom(Platform platform) throws DuplicateRoomNameException
	{
		return createRoom(platform, DEFAULT_ROOM);
	}

	/**
	 * Construct a room with user-defined room name on the given Platform.
	 * @param platform The platform to start the room on.
	 * @param roomName The name of the room to be created
	 * @return Room
	 * @throws DuplicateRoomNameException There is already a Room registered with the given Room name on the Platform.
	 */
	public Room createRoom(Platform platform, String roomName) throws DuplicateRoomNameException
	{
		return createRoom(platform, roomName, false, false);
	}
	
	/**
	 * Construct a persistent room with user-defined name.
	 * @param platform The platform to start the new room on
	 * @param roomName The name of the room to be created
	 * @return Room
	 * @throws DuplicateRoomNameException A room with the given name is already registered on the platform.
	 */
	public Room createPersistentRoom(Platform platform, String roomName) throws DuplicateRoomNameException
	{
		return createRoom(platform, roomName, false, true);
	}
	
	/**
	 * Create a Room with user-defined name. This room will turn out to
	 * be the home location of the Agents.
	 * @param platform The platform to start the room on.
	 * @param roomName The name of the room to be created.
	 * @return The room
	 * @throws DuplicateRoomNameException A room with the given name is already registered on the platform.
	 */
	public Room createHomeRoom(Platform platform, String roomName) throws DuplicateRoomNameException
	{
		return createRoom(platform, roomName, true, false);
	}

	/**
	 * Internal convenience function to create a room.
	 * @param platform
	 * @param roomName
	 * @param isHome
	 * @param isPersistent
	 * @return The room
	 */
	private Room createRoom(Platform platform, String roomName, boolean isHome, boolean isPersistent) throws DuplicateRoomNameException
	{
		// Room names must be unique per platform; the check happens before any room is built.
		if (platform.getRoom(roomName) != null)
			throw new DuplicateRoomNameException(platform, roomName);
		Room room = null;		
		// isPersistent only chooses between PersistentRoom and Room, and both get the same
		// remaining arguments.
		if (isPersistent)
			room = new PersistentRoom(roomName, platform, false, true, isHome);
		else
			room = new Room(roomName, platform, false, true, isHome);
		// The room is registered only after construction succeeds, so a failed constructor leaves
		// the platform unchanged.
		platform.addRoom(room);		
		return room;
	}
	
	/**
	 * Returns the FreezingRoom of the platform, creating and adding one if there is none yet.
	 */
	public FreezingRoom createFreezingRoomFor(Platform platform, File repository)
	{
		FreezingRoom r;
		// Returns the first FreezingRoom already on the platform. In that case repository is ignored.
		Enumeration enu = platform.getRooms();
		Object o;
		while(enu.hasMoreElements())
		{
			o = enu.nextElement();
			if (o instanceof FreezingRoom)
				return (FreezingRoom) o;
		}
		r = new FreezingRoom(platform, repository);
		platform.addRoom(r);
		return r;
	}

	/**
	 * Add a Resource to a Room. Sensors and Effectors are told which Room they belong to.
	 * @param res The Resource to add to the Room.
	 * @param room The room to add the Resource to.
	 * @throws DuplicateResourceNameException The room already contains a Resource named like the given Resource.
	 * @throws WrongRoomException The Resource already belongs to another Room.
	 */
	public void addResource(Resource res, Room room) throws DuplicateResourceNameException, WrongRoomException
	{
		// Order matters here: duplicate name check, then wrong-room check, then adding the
		// resource, then setting its room. A failed check leaves the room unchanged.
		String resName = res.getName();
		if (room.getResource(resName) != null)
			throw new DuplicateResourceNameException(room,resName);
		else
		{
			// does the resource already have a Room and is this the same as the Room we're going to add the Resource to? 
			Room ownRoom = res.getRoom();
			// A resource already bound to this same room passes, so re-adding it after removal by
			// name is allowed.
			if (ownRoom != null && !ownRoom.equals(room))
				throw new WrongRoomException(res,res.getRoom(),room);
			
			room.addResource(res);
			
			// Only Sensor and Effector instances are told their room here.
			if (res instanceof Sensor)
				((Sensor) res).setRoom(room);			
			if (res instanceof Effector)
				((Effector) res).setRoom(room);
		}
	}

	/**
	 * Security.addProvider has no effect and returns -1 if a provider with that name is already
	 * installed, so repeated construction does not register IAIK twice.
	 */
	protected EnvironmentFactory()
	{
	    // register the IAIK security provider
	    Security.addProvider(new IAIK()); 
	}
}
