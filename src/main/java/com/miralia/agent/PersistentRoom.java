package com.miralia.agent;

import com.miralia.agent.event.RoomEvent;
import com.miralia.agent.event.RoomListener;
import com.miralia.agent.store.FileRepository;
import com.miralia.agent.store.IndexKey;
import com.miralia.agent.store.RepositoryOfAgents;
import com.miralia.agent.store.SimpleIndexKey;
import com.miralia.util.LogTopic;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A PersistentRoom is a room that uses a RepositoryOfAgents.<br>
 * Every agent that is in this room is automatically saved to disk.<br>
 * In case of a shutdown, that agent is automatically restored when
 * the platform starts again.
 */
public class PersistentRoom extends Room {

	private static LogTopic debug = new LogTopic("PersistentRoom");

	/**
	 * The IndexKey used by the repository.<br>
	 * Whichever value is used as the IndexKey will be the basis for determining "equality"
	 * for all objects that have that key.
	 */
	protected static IndexKey persistentRoomKey = new SimpleIndexKey("OneSimpleKey");

	/**
	 * This is the listener that saves every agent to disk when it arrives.
	 */
	RoomListener persistentRoomAgentSaver;

	protected void init() {
		super.init();

		/*
		 * Create the repository.<br>
		 * The listener waits for agent to arrive and  is used to save the arrived agent
		 * to disk.
		 */
		persistentRoomAgentSaver = new PersistentRoomListener();
		repos = FileRepository.getInstanceInMiraliaFolder("Port-" + getPlatform().getPort());
	
		/*
		 * Grab all the agents that where loaded from the previous session and
		 * spawn them again.
		 */
		loadAgents();
		
		/*
		 * Add the agent saver listener to the Room.
		 */
		addRoomListener(persistentRoomAgentSaver);
		

	}

	/**
	 * Load all the agents that belong to the PersistentRoom and make
	 * that agent belong to the PersistentRoom again.<br>
	 */
	private void loadAgents(){

		// Get all the agents from the repository.
		Vector v;
		try {
			v = repos.retrieve(this.persistentRoomKey,"Persistent-"+getName());
			if (v instanceof FileRepository.ErrorVector)
			{
				setErrorAgents(((FileRepository.ErrorVector)v).getErrorEntries());
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return;
		}

		// Accept every agent from the repository in this room.
		Enumeration en = v.elements();
		while (en.hasMoreElements()){
			final Agent agent = (Agent) en.nextElement();

			if (agent == null) {
				debug.println("PersistentRoom.loadAgents: ERROR: agent is null");
				continue;
			}

			// Transport (or actually, really: send) the agent
			// to this Room.
			AccessController.doPrivileged( new PrivilegedAction() {
				public Object run(){
					getTransporter().accept(agent);
					return null;
				}
			});
		}

	}
	int errorAgents;
	public void setErrorAgents(int i)
	{
		errorAgents = i;
	}

	public int getErrorAgents()
	{
		return errorAgents;
	}

	protected void finalize(){
		debug.println("closing Room " + getName());
		Enumeration en = getAgents();
		debug.println("no of Agent in " + getName() + " : " + getNumAgents());
		int i = 0;
		while (en.hasMoreElements()){
			Agent a = (Agent) en.nextElement();
			debug.print(getName()+" : " + i + " ; ");
			try {
				repos.save(a);
			} catch (IOException ex) {
				debug.println(ex);
			}
			i++;
		}
	}
	public PersistentRoom(String roomname, Platform p){
		this(roomname,p,true,true,true);
	}
	public PersistentRoom(String roomname, Platform p, boolean isHomeRoom){
		this(roomname,p,true,isHomeRoom);
	}
	public PersistentRoom(String roomname, Platform p, boolean installFacents, boolean isHomeRoom){
		super(roomname,p,installFacents,isHomeRoom);
	}
	/**
	 * <p>Create a PersistentRoom.</p>
	 * <p>The flags are passed on unchanged to the Room constructor.</p>
	 */
	public PersistentRoom(String roomname, Platform p, boolean installFacents, boolean transporterIsReviving,boolean isHomeRoom){
		super(roomname,p,installFacents,transporterIsReviving,isHomeRoom);
	}


    /**
     * This is the listener that is used to save the agents
     * that come into the room.
     */
    class PersistentRoomListener implements RoomListener {
    	public void agentArrived( RoomEvent e )  {
			try {
				if( e.getAgent() instanceof MobileAgent )
					repos.store((MobileAgent) e.getAgent(), persistentRoomKey, "Persistent-"+getName());
			} catch (IOException ex) {
				System.err.println("in PersistentRoom's agentArrived: ");
				ex.printStackTrace();
			}
		}
    	public void agentDeparted( RoomEvent e )  {
			try {
				if( e.getAgent() instanceof MobileAgent ) {
					debug.println("and he is mobile.");
					repos.remove((MobileAgent) e.getAgent(), persistentRoomKey, "Persistent-"+getName());
				}
			} catch (IOException ex) {
				System.err.println("in PersistentRoom's agentArrived: ");
				ex.printStackTrace();
			}
    	}
        public void agentNotification( RoomEvent e )  {}
    }



    
    /**
     * The storage location of the agents for this PersistentRoom.
     */
    protected RepositoryOfAgents repos;
    

}
