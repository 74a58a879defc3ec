package com.miralia.agent;

import com.miralia.agent.event.AgentEvent;
import com.miralia.agent.event.AgentEventSource;
import com.miralia.agent.event.AgentListener;
import com.miralia.agent.event.RoomEvent;
import com.miralia.agent.event.RoomEventSource;
import com.miralia.agent.event.RoomListener;
import com.miralia.agent.resource.Resource;
import com.miralia.agent.resource.Transporter;
import com.miralia.util.EventDispatcher;
import com.miralia.util.ExtEventObject;
import com.miralia.util.Log;
import com.miralia.util.LogTopic;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A virtual place on a Platform.
 * <p>
 * Every room maintains references to Agents and Facents that are resident here
 * at this room.
 * <p>
 */
public class Room implements RoomEventSource, AgentListener {

    static private LogTopic debug = Log.topic("Room");
    static private LogTopic error = Log.topic("Room ERROR");
	private String name; //gives the location identification string
	
    //reference to platform
    private Platform platform;
	
	//stores all the Agents that are in this room currently
    private Vector agents;
	
	//stores all the Facents that are in this room currently
	//maps Facent's name to ref of facent
	private Hashtable facents;
    
    private Hashtable resources;
    
    private boolean isHomeRoom;
    
    protected boolean installFacents;

    private boolean transporterIsReviving;

    /**
     * Dispatches RoomEvents to the registered RoomListeners
     */
    private EventDispatcher eventDispatcher = new EventDispatcher();

    /**
     * Built in a field initializer, which runs before the constructor body, so the view already
     * exists when init() hands it to the Butler.
     */
    private RoomView myView = new RoomProxy(this);
    
    ////////////
    // Constructing & Initialising
    ////////////
    
	public Room(String name, Platform p, boolean isHomeRoom) {
		// Defaults to installing the facents.
		this(name, p, true, isHomeRoom);
    }
    
    public Room(String name, Platform p, boolean installFacents, boolean isHomeRoom) {
		// Defaults to a reviving Transporter.
		this(name, p, installFacents, true, isHomeRoom);
    }
    
    public Room(String name, Platform p, boolean installFacents, boolean transporterIsReviving, boolean isHomeRoom) {
	//initialise instance variables
	this.name = name;
	this.platform = p;
        this.isHomeRoom = isHomeRoom;
        this.installFacents = installFacents;
        this.transporterIsReviving = transporterIsReviving;
        
	agents = new Vector();
	facents = new Hashtable();
        resources = new Hashtable();
        eventDispatcher = new EventDispatcher();
        
	// init() is protected and called from the constructor, so an override runs before a subclass's
	// own fields are set. The flags it reads are assigned above.
	init();
    }

    protected void init() {
        
        UniverseConstants unc = UniverseConstants.getInstance();
        
        //install the Transporter
        Resource transporter = new Transporter(unc.getTransporterName(), this, transporterIsReviving);
        // Stored under the transporter name, the same key getTransporter() looks up.
        addResource(transporter);
        
        if (installFacents) {
            // Install the butler
            // Note we pass the *view* of the Room, not the room object itself.
            AgentID butlerID = new AgentID(unc.getButlerName(),new OwnerID("Miralia"),unc.getVersion());
            // The Butler gets the restricted view, not the Room itself.
            Butler butler = new Butler(butlerID, getView(), isHome());
            addFacent(butler);

            // Setup the required aliases:
            setAlias(unc.getButlerName(), unc.getResourceFacentName());
        }
    }
    
    /**
     * Provide access to the RoomView proxy.
     */
    public RoomView getView() {
        return myView;
    }
    
    ///////////
    // ACCESSORS (GET)
    ///////////
    public String toString() { return name; }

    public String getName() { return name; }
    public Platform getPlatform() { return platform; }
    
    /**
     * Yields the Agent objects themselves, the same as getAgents(), not strings.
     */
    public Enumeration getAgentNames() { return agents.elements(); }
    public Enumeration getAgents() { return agents.elements(); }
    public int getNumAgents() { return agents.size(); }
    
    public Enumeration getFacents() { return facents.elements(); }
    /**
     * Aliases are keys too, so one facent can appear under several names.
     */
    public Enumeration getFacentNames() { return facents.keys(); }
    
    public Enumeration getResources() { return resources.elements(); }
    public Enumeration getResourceNames() { return resources.keys(); }
    
    public Location getLocation() {
	return new Location(getPlatform().getHostName(), getPlatform().getPort(), getName());
    }
    
    public boolean isHome() {
        return isHomeRoom;
    }
    
    /**
     * Not allowed: logs an error and always returns null.
     */
    public Agent getAgent(String name) { 
        error.println("calls to getAgent(String name) are not allowed");
        return null;
    }
    
    /**
     * Returns a specified resident Facent (or null if non-existent)
     */
    public Facent getFacent(String name) { return (Facent) facents.get(name); }
    
    public Resource getResource(String name) { return (Resource) resources.get(name); }

    public Transporter getTransporter() { 
        return (Transporter) resources.get(UniverseConstants.getInstance().getTransporterName()); 
    }
    
    ////////////////
    // MUTATORS
    ////////////////
    
    /**
     * Adds the given Agent to the Room through the platform
     */
    public void addAgent(Agent a) {
        // Only addAgent0 changes the agent list; this method leaves that to the platform.
        platform.addAgent(this, a);
    }
    
    void addAgent0(Agent a) {
        // The agent is added before the event, so listeners already find it in getAgents().
        // Duplicates are not checked.
        agents.add(a);
        // Agents that are not AgentEventSources are stored, but get no listener and fire no event.
        if (a instanceof com.miralia.agent.event.AgentEventSource) {
            ((AgentEventSource) a).addAgentListener(this);
            // Code 300 also marks a facent arrival in addFacent. 301 marks a departure and 302
            // marks an agent already present.
            fireEvent(new RoomEvent(this, RoomEvent.AGENTARRIVED, a, ((com.miralia.agent.event.AgentEventSource) a)));
        }
    }
    
	/**
	 * removes this Agent at this room through the platform
	 */
	public void removeAgent(Agent a) {
        platform.removeAgent(this, a);
    }
    
    void removeAgent0(Agent a) {
        // Removes the first matching entry. The 301 event fires even if the agent was not in the
        // list.
        agents.remove(a);
        if (a instanceof AgentEventSource) {
            ((AgentEventSource) a).removeAgentListener(this);
            fireEvent(new RoomEvent(this, RoomEvent.AGENTDEPARTED, a, (AgentEventSource) a));
        }
    }

    /**
     * inserts given Facent at this Room
     */
    public void addFacent(Facent f) {
        // Keyed by the name in the proxy's ID, and any facent with that name is replaced. It is
        // registered as a listener before the event, so it receives 302 for each present agent and
        // then its own 300.
        facents.put(f.getProxy().getID().getName(),f);
        addRoomListener(f);
        fireEvent(new RoomEvent(this, RoomEvent.AGENTARRIVED, f, f));
    }
    
    /**
     * sets an alias for the given facent.
     * They remain the SAME object but are available under two different keys. 
     * useful when an alias is needed for a lookup resource
     * Does nothing if the facent does not exist.
     */
    public void setAlias(String from, String to)
    {
        // "from" is the existing key and "to" the new one. A facent already under "to" is
        // overwritten.
        Facent facent = (Facent) facents.get(from);
        if (facent != null)
            facents.put(to, facent);
    }
    
    /**
     * removes given Facent from this Room
     */
    public void removeFacent(Facent f) { 
        // Removes only the key f.getName(); alias keys for the facent stay. addFacent made it a
        // room listener, so that ends here too.
        facents.remove(f.getName());
        removeRoomListener(f);
    }
    
    public void addResource(Resource r) {
        // A resource with the same name is replaced.
        resources.put(r.getName(),r);
    }
    
    public void removeResource(Resource r) {
        resources.remove(r.getName());
    }

    /**
     * Shuts the room down in a graceful and controlled fashion: when
     * no agents are in it, its facents (the Butler among them) are
     * stopped and removed, and <code>true</code> is returned. While
     * agents are in it, the room stays as it is and <code>false</code>
     * is returned.
     */
    public boolean shutdown() {
        if (!agents.isEmpty())
            return false;
        // Aliases are keys too, so a facent may be told more than once.
        Enumeration enu = getFacents();
        while (enu.hasMoreElements()) {
            Facent f = (Facent) enu.nextElement();
            removeRoomListener(f);
            f.doBeforeDying();
        }
        facents.clear();
        return true;
    }


    ////////////////
    // RoomEventSource interface
    ////////////////
    public void addRoomListener(RoomListener rl) { 
        // After registering, the new listener gets a 302 event for each agent already in the room
        // that is an AgentEventSource, as only those fire 300 on arrival.
        eventDispatcher.addListener(rl); 
        // tell the new listener about the agents already here
        Enumeration enu = getAgents();
        while (enu.hasMoreElements()){
            Object agent = enu.nextElement();
            if (agent instanceof AgentEventSource)
                rl.agentNotification( new RoomEvent(this, RoomEvent.AGENTNOTIFICATION, agent, (AgentEventSource) agent) );
        }

    }
    
    public void removeRoomListener(RoomListener rl) { eventDispatcher.removeListener(rl); }

    public void fireEvent(ExtEventObject evt) {
        try {
            // Listener exceptions are logged and swallowed, so add and remove calls still
            // complete. Their changes are already made.
            eventDispatcher.fireExtEvent(evt);
        } catch (Exception e) {
            Log.println("Room, fire event exception " + e.toString());
            e.printStackTrace();
        }
    }

    ////////////////////
    // AgentListener interface
    ////////////////////
    
    public void agentException(AgentEvent evt) { }

    public void agentKilled(AgentEvent evt) { 
        Log.println("room " + getName() + " agentKilled event ");
        // Goes through the platform like any other removal.
        removeAgent((Agent) evt.getAgent()); 
    }
    public void agentMessage(AgentEvent evt) { }
    public void agentResumed(AgentEvent evt) { }
    public void agentSuspended(AgentEvent evt) { }

    public void agentNeedsTransport(AgentEvent evt) { }
    
    public void agentIsTryingToLeave(AgentEvent evt) { }
    public void agentDepartureSuccesful(AgentEvent evt) { }
    public void agentDepartureFailed(AgentEvent evt) { }
}
