package com.miralia.agent;

import com.miralia.agent.classmanager.JarFileManager;
import com.miralia.agent.event.PlatformEvent;
import com.miralia.agent.event.PlatformEventSource;
import com.miralia.agent.event.PlatformListener;
import com.miralia.agent.event.RoomEventSource;
import com.miralia.agent.net.ConnectionManager;
import com.miralia.agent.net.Network;
import com.miralia.agent.net.RequestAgentsHandler;
import com.miralia.util.ClassLoaders;
import com.miralia.util.EventDispatcher;
import com.miralia.util.LogTopic;
import com.miralia.util.Queue;
import com.miralia.util.ThreadPool;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Platform implements PlatformEventSource, RoomContainer, RequestAgentsHandler {
	LogTopic debug = new LogTopic("Platform");

	/** All known Rooms.<br>
	 *  This Hashtable contains all the Rooms that are directly reachable by Agents from this Platform.
	 */
	private Hashtable rooms;
	/**
	 *  Reference to the Thread pool.
	 */
	ThreadPool pool;
	
	public String getName() {
		return name;
	}
	/** What the PE sends when asked for a String representation of the platform.
	 */
	public String toString() {
		String s = name + " on " + getAddress() + ".\n";
		s += "  Rooms: ";
		for (Enumeration e = rooms.elements(); e.hasMoreElements(); ) {
			s += " * " + ((Room)e.nextElement()).toString();
		}
		return s;
	}
	/**
	 *  Returns the address of the host where this platform is running.
	 *  @return String   address of the host
	 */
	public String getHostName() {
		try{
			InetAddress i = InetAddress.getLocalHost();
			return i.getHostAddress();
		}
		catch (UnknownHostException e){
			throw new RuntimeException("Incorrectly configured system: InetAddress.getLocalHost() says that it cannot find the local host");
		}
	}
	/**
	 *  Return the port number where agent migrations are listened, or -1 if no port is set.
	 */
	public int getPort(){
		return ports != null ? ports[0] : -1;
	}

	/** Returns the address of this platform: protocol, host, port and platform name.
	 * The platform name is part of it because there can be many Platforms on the same machine and port.
	 */
	public String getAddress(){
		try{
			InetAddress i = InetAddress.getLocalHost();
			return UniverseConstants.getInstance().getAgentProtocol() + "://" + i.getHostName()
				+ ":" + getPort() + "/" + getName() + "/";
		}
		catch (UnknownHostException e){
			throw new RuntimeException("Incorrectly configured system: InetAddress.getLocalHost() says that it cannot find the local host");
		}
	}
	/**
	 * Switches the network on or off.<br>
	 * Switching on initializes the network (if needed) and makes it the default network.
	 * <p>This runs as a PrivilegedAction, because in this block Threads are created and started.</p>
	 */
	void switchOnline(final boolean isOnline) {
		AccessController.doPrivileged( new PrivilegedAction() {
			public Object run(){
				if (isOnline) {
					if (getNetwork() == null) {
						initNetwork();
					}
					Network n = getNetwork();
					if (n == null)
						throw new RuntimeException("Network could not be initialized");
					Network.setDefaultNetwork(n);
				}
				else
					shutdownNetwork();
				return null;
			}
		});
	}
	private Network getNetwork() {
		return network;
	}
	/**
	 * Initializes the new network and starts the agent dispatch thread if it is not running.
	 */
	private void initNetwork() {
		ConnectionManager cm =	new ConnectionManager(isTrustedServer, ports);
		network = new Network(cm);
		// the platform itself is the handler for Request Agents commands
		network.setRequestAgentsHandler(this);
		// get the agent arrival queue, too
		agentArrivalQueue = network.getAgentArrivalQueue();
		
		if (!agentDispatchThread.isAlive()) {
			agentDispatchThread.start();
		}
	}
	/**
	 * Disables the network: clears the default network and shuts the current one down.
	 */
	private void shutdownNetwork() {
		Network.setDefaultNetwork(null);

		if (network != null)
			network.shutdown();
	}
	/**
	 * Return the network connection of this PE.
	 */
	public NetworkConnection getNetworkConnection() {
		return networkConnection;
	}
	public ThreadPool getThreadPool() {
		return pool;
	}

	/** Requests the agents at the given location for the given owner,
	 * to be delivered into the given local Room.
	 * @throws java.io.IOException if the network has not been initialized or the request fails.
	 */
	public void retrieveAgents(Location loc, Owner destinationOwner, Room localRoom) throws IOException {
		Network net = getNetwork();
		if (net == null)
			throw new IOException("Network has not yet been initialized");
		net.requestAgents(loc, destinationOwner, localRoom.getName());
	}
	/** Matches an agent with a Room, removing it from its previous Room.
	 */
	void addAgent(Room newRoom, Agent newAgent) {
		Room prevRoom = (Room)mapAgentToRoom.get(newAgent);
		if (prevRoom == newRoom)
			return;
		if (prevRoom != null)
			prevRoom.removeAgent0(newAgent);
		mapAgentToRoom.remove(newAgent);
		if (newRoom != null) {
			mapAgentToRoom.put(newAgent, newRoom);
			newRoom.addAgent0(newAgent);
			System.err.println("Agent " + newAgent + " is now in room " + newRoom);
		}
	}
	/** Removes an agent from a Room.
	 * Nothing happens unless the given Room is the one the agent is currently matched to.
	 */
	void removeAgent(Room prevRoom, Agent agent) {
		Room realPrevRoom = (Room)mapAgentToRoom.get(agent);
		if (realPrevRoom != prevRoom) {
			return;
		}
		mapAgentToRoom.remove(agent);
		prevRoom.removeAgent0(agent);
	}
	/** Returns the Room an Agent is running on.
	 * We use a Map because one Agent can be in only one Room.
	 */
	public Room getRoom(Agent agent) {
		return (Room)mapAgentToRoom.get(agent);
	}

	/** A map of all the agents to their Rooms.
	 */
	Hashtable mapAgentToRoom = new Hashtable();

	/**
	 * Adds the given Room, and fires an event.
	 */
	public synchronized void addRoom(Room room) {
		rooms.put(room.getName(), room);
		// fire event
		firePlatformEvent(PlatformEvent.ROOMCREATED, room);
	}
	/**
	 * Removes the Room, shutdowns it and fires events.
	 * Be careful: this can block, if the room daemon is blocked...
	 * @return true if the Room shutdown correctly, false if it is not yet shutdown.
	 */
	public synchronized boolean removeRoom(String roomName) {
		Room room = getRoom(roomName);
		if (room == null)
			return true;
		if (room.shutdown()) {
			rooms.remove(roomName);
			// fire the event
			firePlatformEvent(PlatformEvent.ROOMREMOVED, room);
			return true;
		}
		else
			return false;
	}
	/** returns a specific room.
	 *  this method is fast, as a Hashtable is used to contain the rooms
	 */
	public Room getRoom(String name) {
		return (Room) rooms.get(name);
	}

	/** returns an enumeration of rooms.
	 *  @return Enumeration  the rooms of this platform
	 */
	public Enumeration getRooms() {
		return rooms.elements();
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	// PlatformEventSource Interface
	/** Adds the listener as a platform listener. Its methods are called whenever a room is
	 * added to or removed from the platform.
	 */
	public synchronized void addPlatformListener(PlatformListener l) {
		eventDispatcher.addListener(l);
		// notify the listener of all existing rooms
		for (Enumeration e=getRooms(); e.hasMoreElements(); ) {
			RoomEventSource re = (RoomEventSource)e.nextElement();
			l.roomNotification(new PlatformEvent(this, PlatformEvent.ROOMNOTIFICATION,  re, re));
		}
	}
	/**
	 * Removes the listener from this platform.
	 */
	public synchronized void removePlatformListener(PlatformListener l) {
		eventDispatcher.removeListener(l);
	}

	private EventDispatcher eventDispatcher;
	/**
	 * Fires the event to all the listeners.
	 */
 	private void firePlatformEvent(int type, Room r){
		PlatformEvent pe = new PlatformEvent(this, type,r,r);
		try {
			eventDispatcher.fireExtEvent(pe);
		}
		catch (Exception ex) {
			debug.println("PlatformEvent could not be fired in Platform.fireEvent().");
		}
	}

	/** Sends an agent to a remote Platform.
	 * The agent does not receive any notification that he was sent, and no event is fired on this platform.
	 * @param destination the Location where to send the agent.
	 * @throws java.io.IOException if any problem occurs.
	 */
	public void sendAgentThroughServer(Agent agent, Location destination) throws IOException {
		Network net = getNetwork();
		if (net == null)
			throw new IOException("Network has not yet been initialized");
		net.transportAgent(destination, agent);
	}
	/** Sends an agent to a Room that is on this machine.
	 * If no Room has the given name, the agent goes to the last Room enumerated.
	 * @param destinationRoomName the name of the Room where to send the agent.
	 */
	public void sendAgentToLocalRoom(Agent agent, String destinationRoomName) {
		Room dr = null;
		Enumeration e = getRooms();
		boolean found = false;
		while (e.hasMoreElements()) {
			dr = (Room)e.nextElement();
			if (dr.getName().equals(destinationRoomName)) {
				dr.getTransporter().accept(agent);
				found = true;
				break;
			}
		}
		if (!found && dr != null)
			dr.getTransporter().accept(agent);
		else if (dr == null) {	// no Room, even not the root room!
			debug.println("Could not find agent localRoom '"+destinationRoomName);
			debug.println(" 'in Platform.sendAgentToLocalRoom. ");
			debug.println("Agent discarded, sorry.");
		}
	}
	public Vector handleRequestAgents(Location requestedRoom, OwnerID allowedOwner) throws IOException {
		String targetRoomName = requestedRoom.getRoomName();
		Room destRoom = getRoom(targetRoomName);
		if (destRoom != null && destRoom.getName().equals(targetRoomName)) {
			if (destRoom instanceof FreezingRoom) {
				return ((FreezingRoom)destRoom).retrieveAgents(allowedOwner);
			} else
				throw new IOException("Room "+targetRoomName+" does "+
						"not support the 'request agents' command");
		} else
			throw new IOException("Room "+targetRoomName+" not found");
	}
	public void putBackAgent(Location requestedRoom, Agent agent) throws IOException {
		String targetRoomName = requestedRoom.getRoomName();
		Room destRoom = getRoom(targetRoomName);
		if (destRoom != null && destRoom.getName().equals(targetRoomName)) {
			if (destRoom instanceof FreezingRoom) {
				destRoom.addAgent(agent);	// the room can accept it again, since freezing unfreezed it
			} else
				throw new IOException("Room "+targetRoomName+" does "+
						"is not a FreezingRoom, cannot put agent back");
		} else
			throw new IOException("Room "+targetRoomName+" not found");
	}

    /**
     * This is executed before the platform shuts down.<br>
     * Here the agents of every PersistentRoom are saved.
     */
    public boolean doBeforeExit(){
    	// Save the agents of every persistent room that we know
    	Enumeration e = getRooms();
		while (e.hasMoreElements()) {
    		Room r = (Room) e.nextElement();
    		if ( r instanceof PersistentRoom )
    			((PersistentRoom) r).finalize();
		}
		return true;
    }


	public Platform(){
		this(UniverseConstants.getInstance().getDefaultPlatformName(),
		true,new int[]{UniverseConstants.getInstance().getServerPortNumber()});
	}

	/**
	 * @param n The name of this Platform
	 * @param server True if this Platform is a Server
	 * @param p The ports where this Platform listens
	 */
	public Platform(String n, boolean server, int[] p){
		this.name = n;
		this.isTrustedServer = server;
		this.ports = p;

		// We need to set the parent classloader of the agent classloaders.
		ClassLoader cl = ClassLoaders.get( "agentparentloader" );
		JarFileManager.getSystemJarFileManager().setDefaultParentClassLoader( cl );
		rooms = new Hashtable();
		pool = ThreadPool.getInstance();
		pool.setSize(UniverseConstants.getInstance().getMaxAgentThreads());
		eventDispatcher = new EventDispatcher();
		debug.show();
	}
	/**
	 * The name of this platform instance.
	 */
	private String name;

	 /**
     * The network connection of this PE.
     */
    NetworkConnection networkConnection = new NetworkConnection(this);
	/** the network abstraction layer
	 */
	Network network;
	/**
	 * The incoming agents queue.<br>
	 * A dispatcher takes the arriving agents from it and sends them to the proper room.
	 */
	Queue agentArrivalQueue;
	/**
	 * The thread that dispatches all the incoming agents to their
	 * locations.
	 */
	private Thread agentDispatchThread = new Thread(new AgentDispatcher(this) );
	/**
	 * Whether this machine is alotted to be a Server or not.
	 */
	boolean isTrustedServer;
	/** The ports where this machine should listen.
	 */
	int ports[];
    
}
