package com.miralia.agent;

import com.miralia.agent.classmanager.JarFileId;
import com.miralia.agent.event.AgentEventSource;
import com.miralia.agent.event.RoomEvent;
import com.miralia.agent.event.RoomListener;
import com.miralia.agent.store.FileRepository;
import com.miralia.agent.store.IndexKey;
import com.miralia.agent.store.RepositoryOfAgents;
import com.miralia.util.ArrayEnumeration;
import com.miralia.util.Log;
import com.miralia.util.LogTopic;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

// The global name for the room is configurable in UniverseConstants.

public class FreezingRoom extends Room {

	private static LogTopic log   = Log.topic("FreezingRoom");
	private static LogTopic debug = log;

	private static LogTopic err  = Log.topic("FreezingRoom ERROR");

	static final String ROOMNAME = UniverseConstants.getInstance().getFreezingRoomName();

	// the place the agents are stored
	RepositoryOfAgents repository;

	/**
	 * Registers the listener and notifies it of every agent already stored in the freezing room.
	 */
	public void addRoomListener(RoomListener listener){
		// The listener is registered before the stored agents are read. If reading the owner keys
		// fails, it stays registered but gets no initial notifications.
		super.addRoomListener(listener);
		Vector owners = null;
		try {
			owners =repository.getKeys(FreezingRoom.ROOMNAME);
		} catch (IOException e) {
			FreezingRoom.debug.println("Error while fetching owners to start notifying new eventlistener of agents in the freezingroom:");
			e.printStackTrace();
			return;
		}
		Enumeration ownerenum= owners.elements();
		int i=0;
		while(ownerenum.hasMoreElements()){
			IndexKey id= (IndexKey)ownerenum.nextElement();
			Vector instances= null;
			try {
				instances = repository.retrieveSummaries(id,FreezingRoom.ROOMNAME);
			} catch (IOException e1) {
				FreezingRoom.debug.println("Error while notifying new eventlistener of agents in the freezingroom:");
				e1.printStackTrace();
				// A failure for one owner skips only that owner's agents. The remaining owners are
				// still reported.
				continue;
			}
			Enumeration e= instances.elements();
			while(e.hasMoreElements()){
				AgentEventSource agentEventSource= (AgentEventSource)e.nextElement();
				i++;
				// Code 302 is used only here, for agents already stored when a listener registers.
				// addAgent fires 300 and every removal fires 301.
				listener.agentNotification(new RoomEvent(this, RoomEvent.AGENTNOTIFICATION,agentEventSource, agentEventSource));
			}

		}
	}


	/**
	 * Get the freezing room location on a particular place. You can pass any location,
	 * but this method will never return a location with a room name other than the freezing room name.
	 */
	public static Location getLocationOn( String address ){
	Location loc = Location.parseString(address);
	// Host and port come from the address, and the room is always replaced. When parseString
	// rejects the address it gives null, and this line then throws NullPointerException.
	return new Location(loc, UniverseConstants.getInstance().getFreezingRoomName());
	}

	/**
	 * Adds the agent to the platform and stores it in the repository.
	 */
	public void addAgent( Agent agent){
		Platform platform = getPlatform();
		// The agent joins the platform before it is stored. The add event fires even when storing
		// fails.
		platform.addAgent(null, agent);
		try {
			repository.store(agent, agent.getOwnerID(),ROOMNAME);
		} catch (IOException e) {
			System.err.println("in Freezing's addAgent: ");
			e.printStackTrace();
		}
		fireEvent(new RoomEvent(this, RoomEvent.AGENTARRIVED, agent, (AgentEventSource)agent));

	}

	/**
	 * Always returns an empty enumeration; frozen agents are kept in the repository.
	 */
	public Enumeration getAgents(){
		return new ArrayEnumeration( new Agent [0] );
	}

	/**
	 * Removes the agent from the repository.
	 */
	public void removeAgent( Agent agent){
		try {
			repository.remove(agent,agent.getOwnerID(),ROOMNAME);
		} catch (IOException e) {
			FreezingRoom.debug.println("in FreezingRoom's removeAgent: ");
			e.printStackTrace();
		}
		fireEvent(new RoomEvent(this, RoomEvent.AGENTDEPARTED, agent, (AgentEventSource)agent));

	}

	/**
	 * Retrieve agent.
	 */
	public Vector retrieveAgents(OwnerID ownerID) throws IOException{
		if(ownerID == null) throw new IllegalArgumentException("OwnerID cannot be null");
		Vector deliveries = repository.retrieveAsBytes(ownerID,ROOMNAME);

		// the vector holds triples of jar file id, summary and agent bytes
		Enumeration stuff = deliveries.elements();
		// Entries are read three at a time, so the vector size must be a multiple of three. Each
		// agent is removed from the repository as it is read. If a removal throws, the agents
		// before it are already gone.
		while(stuff.hasMoreElements()){
			JarFileId md5 = (JarFileId) stuff.nextElement();
			AgentSummary summ = (AgentSummary) stuff.nextElement();
			byte[] bytes = (byte[]) stuff.nextElement();
			FreezingRoom.debug.println("Freezingroom.retrieveAgents "+summ.getOwnerID());
			repository.remove(summ,ownerID,ROOMNAME);
			fireEvent(new RoomEvent(this,RoomEvent.AGENTDEPARTED,summ,summ));
		}
		// The returned vector still holds the full triples, jar file ids included.
		return deliveries;

	}


	/**
	 * Removes all the agents in
	 * this freezing room that are older than the specified date
	 */
	public void removeAgentsByDate(Date date){
		try {
			// Only the returned summaries get removal events. An IOException is dropped and fires
			// none.
			Vector instances = repository.removeAgentsOlderThan(date,new String[]{ROOMNAME});
			for (int i = 0; i < instances.size(); i++) {
				AgentSummary summary = (AgentSummary)instances.get(i);
				fireEvent(new RoomEvent(this, RoomEvent.AGENTDEPARTED,summary,summary));
			}
		} catch (IOException e) {}
	}



    // -- Constructors. ---------------------------------------

	/**
	 * Creates a new Freezing Room that keeps its agents in the given folder, or in
	 * "FreezingRoomRepository" in the Miralia folder when it is null.
	 */
	public FreezingRoom(Platform platform, File repository){
	super(ROOMNAME,platform,false,false,false);
	this.repository = (repository == null) ? FileRepository.getInstanceInMiraliaFolder("FreezingRoomRepository")
		: FileRepository.getInstance(repository);
	FreezingRoom.log.println("Freezing room created: ");
	FreezingRoom.log.println("\tlocation:   " + getLocation());
	FreezingRoom.log.println("\trepository: " + this.repository);
	}

	/**
	 * Creation of a Freezingroom on a particular platform with a particular repository.
	 */
	public FreezingRoom(Platform platform,RepositoryOfAgents repos){
	super(ROOMNAME,platform,false,false,false);
	this.repository=repos;
	}

}
