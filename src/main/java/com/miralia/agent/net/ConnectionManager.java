package com.miralia.agent.net;

import com.miralia.agent.Agent;
import com.miralia.agent.AgentSummary;
import com.miralia.agent.Location;
import com.miralia.agent.UniverseConstants;
import com.miralia.util.LogTopic;
import com.miralia.util.Queue;
import com.miralia.util.MiraliaResource;

import iaik.security.ssl.SSLSocket;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * The class responsible for managing multiple Connections.
 * Connection instances are prepared and managed by this class
 */


public class ConnectionManager implements Runnable, AgentAcceptor {

    /**
     * Both constructors overwrite this before initialize() reads it, so the ConnectionContainer
     * size always comes from the constructor argument.
     */
    int connectionsMax = UniverseConstants.getInstance().getConnectionsMax();

    /**
     * List of all Connections that this instance manages.
     */
    ConnectionContainer connections;

    /**
     * List of all ConnectionAcceptors that this instance manages.
     */
    ConnectionAcceptor[] connectionAcceptors;

    /**
     * Maps the ByName and ByAddr keys of active connections to their Connection.
     */
    Hashtable activeConnections = new Hashtable();

    /**
     * Gives the ConnectionMetaInformation (remote host name and port) of a
     * Connection when the Connection object is given.
     */
    Hashtable metaInformationMap = new Hashtable();

    /**
     * The ports on which the ConnectionAcceptors listen for new connections
     */
    int[] listenPorts;

    /**
     * Whether this site is a trusted server; only trusted servers listen
     * for incoming connections.
     */
    boolean trustedServer;


    /**
     * Threads can use this queue to have the ConnectionManager take over work
     * which it should do from within one of its own threads.
     */
    Queue workQueue = new Queue("ConnectionManager");

    /**
     * acceptAgent enters AgentArrival objects here, and Network hands this same Queue object to
     * its callers.
     */
    Queue agentArrivalQueue = new Queue("agentarrival");

    /**
     * Runs this object's run() loop. It is started last in initialize(), so the loop already sees
     * the connections container.
     */
    ReassignableThread workThread = new ReassignableThread();


    /**
     * This object is given new agent objects when other sites send agents.
     */
    AgentAcceptor acceptor = this;

    /**
     * This object gets called when another site sends an agent request.
     */
    RequestAgentsHandler requestAgentsHandler = null;

    /**
     * Built in the constructor before initialize(), because the ConnectionContainer and every
     * ConnectionAcceptor receive it.
     */
    private NetworkSecurityContext securityContext;

    private static LogTopic debug = new LogTopic("ConnectionManager");


    /**
     * Returns a copy of the ports on which this instance listens,
     * or null if it does not listen.
     */
    public int[] getListenPorts() {
        if (listenPorts == null) {
            return null;
        }
        return listenPorts.clone();
    }

    /**
     * For entering the queue of the Connection Manager from which it can
     * request its central thread to do some work.
     * @return     Queue of class Queue
     */
    public Queue getWorkQueue() {
        return workQueue;
    }

    /**
     * Creates all the Connections, and if so requested, also the ConnectionAcceptors,
     * and starts the ConnectionManager's work thread
     */
    private void initialize() {

        // If the log cannot be opened, arrivalLogging stays false and logAgentMove does nothing;
        // the manager still starts. The FileWriter opens in append mode, so earlier lines are
        // kept.
        String arrivalLogFile = UniverseConstants.getInstance().getArrivalLogFile();
        if(arrivalLogFile != null) {
            try {
                arrivalLogger = new PrintWriter(new FileWriter(
                    MiraliaResource.getMiraliaFile(arrivalLogFile).getPath(), true));
                arrivalLogging = true;
            } catch(IOException e) {
                debug.println("Couldn't open arrival logfile.");
            }
        }

        // This is a fixed pool of connectionsMax Connections. Once all are locked, incoming
        // sockets are closed and outgoing items fail with "Out of Connections".
        connections = new ConnectionContainer(this, connectionsMax, securityContext);

        // Acceptors exist only when ports are given and the site is trusted; otherwise
        // connectionAcceptors stays null and this site only makes outgoing connections.
        if (listenPorts != null) {
            if (trustedServer) {
                connectionAcceptors = new ConnectionAcceptor[listenPorts.length];
                for (int i = 0; i < listenPorts.length; i++) {
                    connectionAcceptors[i] =
                        new ConnectionAcceptor(this, null, listenPorts[i], securityContext);
                }
            }
        }
        workThread.setTarget(this);
        workThread.start();
    }

    /**
     * Shutdown the network.
     */
    public void shutdown() {
        debug.println("SHUTDOWN of the network doesn't work fully yet...");
        debug.println("Read the source Luke!");

        // this needs work!
    }

    /**
     * Returns the queue into which arriving agents are entered.
     * @return Queue
     */
    public Queue getAgentArrivalQueue() {
        return agentArrivalQueue;
    }

    /* Statistical methods ******************************************************/

    static int numReceivedAgents;

    /**
     * Return the maximum number of connections allowed.
     */
    public int getMaxConnections() {
        return connectionsMax;
    }

    /**
     * Return the n'th connection.
     */
    public Connection getConnection(int n) {
        return (Connection)connections.getResource(n);
    }

    /* AgentAcceptor stuff **************************************************/

    /**
     * Inherited from AgentAcceptor
     *
     * Enters the room name and the agent object into the
     * agent arrival queue.
     */
    public void acceptAgent(String roomName, Object agent) {
        // This only queues the arrival; the caller does not wait for it to be consumed.
        agentArrivalQueue.enter(new AgentArrival(roomName, agent));
    }

    /* LOGGING of incoming agents ********************************************/

    private boolean arrivalLogging;
    private PrintWriter arrivalLogger;

    /**
     * Both overloads lock this manager, so lines from concurrent callers do not interleave in the
     * log file.
     */
    synchronized void logAgentMove(String command, Location loc, Agent agent, InetAddress remoteHost,
            long size) {
        logAgentMove(command, loc, new AgentSummary(agent), remoteHost, size);
    }

    /**
     * Writes one line in the common web log layout: address, "-", owner, [date zone], "COMMAND
     * /room/agent.agent HTTP/1.0", 200, size. Owner and agent names are URL-encoded so a space
     * cannot split a field.
     */
    synchronized void logAgentMove(String command, Location loc, AgentSummary agent, InetAddress remoteHost,
            long size) {
        if(!arrivalLogging)
            return;

        Date now = new Date();

        StringBuffer line = new StringBuffer();
        line.append(remoteHost.getHostAddress()).append(" - ");
        line.append(URLEncoder.encode(agent.getOwnerName()));
        line.append(' ');

        // The opening bracket and trailing space are part of the pattern; the numeric zone from
        // getTimeZone follows, then "]".
        SimpleDateFormat dateFormatter = new SimpleDateFormat("[dd/MMM/yyyy:HH:mm:ss ");
        line.append(dateFormatter.format(now));
        line.append(getTimeZone(dateFormatter.getCalendar()));
        line.append("] \"");
        line.append(command).append(" /");
        line.append(loc.getRoomName()); 
        line.append('/').append(URLEncoder.encode(agent.getAgentName()));
        line.append(".agent");
        line.append(" HTTP/1.0\" 200 ");
        // A negative size means unknown and is written as "-".
        if(size < 0) {
            line.append("-");
        } else {
            line.append(size);
        }

        arrivalLogger.println(line.toString());
        debug.println(line.toString());
        // The log is flushed after every line so the file stays current.
        arrivalLogger.flush();
    }

    /**
     * Calculate timezone string (+hhmm or -hhmm, in half hour steps)
     * for a specific time/date.
     */
    String getTimeZone(Calendar time) {
        // Takes the zone offset for the formatter's calendar date at 0 ms into the day, counted in
        // whole half hours. For example, +5:30 is 19800000 ms / 1800000 = 11, giving "+0530".
        // Other offsets are truncated toward zero.
        int halfHours = (time.getTimeZone().getOffset(
            time.get(Calendar.ERA), time.get(Calendar.YEAR),
            time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH),
            time.get(Calendar.DAY_OF_WEEK), 0) / (30 * 60 * 1000));
        // The sign is removed first so that / and % work on a non-negative count. For example,
        // -3:30 is -7, giving "-0330".
        boolean negtz = false;
        if(halfHours < 0) {
            halfHours = -halfHours;
            negtz = true;
        }
        String m = (halfHours % 2 == 1) ? "30" : "00";
        int hours = halfHours / 2;

        // Force formatting (always two digits, and a leading 0 for smaller numbers)
        String h = (hours < 10) ? ("0"+hours) : (""+hours);

        return negtz ? ("-"+h+m) : ("+"+h+m);
    }


    /**
     * Returns the object which will receive agent requests.
     * @return     RequestAgentsHandler
     * @see        RequestAgentsHandler
     */
    public RequestAgentsHandler getRequestAgentsHandler() {
        return requestAgentsHandler;
    }

    /**
     * This method removes the supplied connection from the HashTable
     * which stores the actively connected Connections.
     */
    void removeActive(ConnectionMetaInformation cmi, Connection cn) {
        // Both keys are removed, so neither a host-name lookup nor an address lookup finds this
        // Connection afterwards.
        this.activeConnections.remove(cmi.getByName());
        this.activeConnections.remove(cmi.getByAddr());
        this.metaInformationMap.remove(cn);
    }

    /**
     * This method assigns a metainformation object and the corresponding
     * connection to the hashtables which store the information about
     * actively connceted Connections.
     */
    void addActive(ConnectionMetaInformation cmi, Connection cn) {
        // Stored under both keys so that a later request for the same port finds this Connection
        // by host name or by resolved address.
        this.activeConnections.put(cmi.getByName(), cn);
        this.activeConnections.put(cmi.getByAddr(), cn);
        this.metaInformationMap.put(cn, cmi);
    }

    /**
     * Returns the connection for the specified metainformation.
     * Null is returned if there is no such active Connection.
     */
    Connection getActive(ConnectionMetaInformation cmi) {
        Connection result;
        // The name key is tried first; the address key matches another name that resolves to the
        // same address and port.
        result = (Connection) activeConnections.get(cmi.getByName());
        if(result != null) {
            return result;
        } else {
            result = (Connection) activeConnections.get(cmi.getByAddr());
            if(result != null) {
                return result;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the meta information for the specified connection.
     * Null is returned if there is no such active Connection.
     */
    ConnectionMetaInformation getMetaInformation(Connection cn) {
        return (ConnectionMetaInformation) metaInformationMap.get(cn);
    }


    /**
     * This method handles incoming socket connections.
     */
    void handleIncoming(SSLSocket cs) throws IOException, GeneralSecurityException {

        // Locking marks the Connection busy in the container. It returns null once all
        // connectionsMax slots are busy.
        Connection connection = connections.lockIdleConnection();
        // With no free Connection, the new socket is closed at once.
        if(connection == null) {     // free connection available?

            try {
                cs.close();
            } catch (IOException ie2) { /* */ }

            return;
        }
        // Socket options are set before the Connection starts using the socket.
        treatSocket(cs);

        // hand the new socket to our connection (which then handles it)
        connection.initPassive(cs);
    }


    /**
     * This method removes the Connection cn from the
     * actively running Connections.
     */
    void removeConnection(Connection cn) {

        // Only an active Connection has map entries and gets the socket-error item, but every
        // Connection passed here is set idle.
        if (cn.isActiveConnection()) {
            ConnectionMetaInformation cmi = getMetaInformation(cn);
            if (cmi != null) {
                removeActive(cmi, cn);
            }

            /* Signal a socket error to the queue of cn */

            cn.getWorkQueue().enter(new WorkItem(WorkItem.TERMINATE));
        }
        // setIdle throws IllegalStateException if cn is already idle, so each locked Connection
        // must be released exactly once.
        connections.setIdle(cn);
    }

    /**
     * Hands a store-agent or request-agent work item to the connection
     * for the Location in its first argument.
     */
    void reDispatchLocationAtArg1Item(WorkItem item) throws UnknownHostException {
        // arg1 must be a Location; a ClassCastException here is caught in runOnceProtected and set
        // on the item.
        Location loc = (Location)item.getArg1();

        Connection cn = connectionFor(loc.getHostName(), loc.getPort());

        // The item is finished with an exception instead of being queued, so a caller blocked in
        // Network.call gets an IOException.
        if (cn == null) {
            item.setException(new CommException("Out of Connections"));
            item.markFinished();
        } else {
            cn.getWorkQueue().enter(item);
        }
    }

    /**
     * Main loop for running all methods of the WorkItem's.
     */
    public void run() {

        // The loop never exits. Catching Throwable keeps the single work thread alive after any
        // failure in one item.
        for (;;)
            try {

                runOnceProtected();

            }
            catch (Throwable t) {

        /* Error reporting */

                t.printStackTrace();
            }
        }

        private void runOnceProtected() {

        /* Get something from the queue of this class */

            Object entry = workQueue.retrieve();

            // Entries that are not WorkItems are dropped without any reply.
            if (!(entry instanceof WorkItem)) {
                return;
            }

        /* Take entry form the last retrieve as WorkItem and
        assign it to todo */

            WorkItem todo = (WorkItem) entry;

        /* For this WorkItem, try to invoke the WorkItems
        command method. */

        try {

            // Each branch either finishes the item or passes it to a Connection's queue; a caller
            // in Network.call stays blocked until the item is finished.
            switch (todo.getCommand()) {

                // Command 0 comes from Network.transportAgent and transportAgentNoWait, and
                // command 1 from requestAgents; both are routed by the Location in arg1.
                case WorkItem.SEND_AGENT:
                    reDispatchLocationAtArg1Item(todo);
                    break;


                case WorkItem.REQUEST_AGENTS:
                    reDispatchLocationAtArg1Item(todo);
                    break;

                case WorkItem.BROADCAST_MESSAGE:
                    todo.setException(new UnsupportedOperationException(
                        "[ConnectionManager] WorkItem.BROADCAST_MESSAGE"));
                    todo.markFinished();
                    break;

                case WorkItem.REMOVE_CONNECTION:
                    removeConnection((Connection)todo.getArg1());
                    todo.markFinished();
                    break;

                    /* arrival of a new incoming socket */
                case WorkItem.HANDLE_INCOMING:
                    // arg1 must be an SSLSocket; it is closed if no Connection is free.
                    handleIncoming((SSLSocket) todo.getArg1());
                    todo.markFinished();
                    break;

                // arg1 may be a room name String or a Location; arg2 is the agent.
                case WorkItem.DISPATCH_AGENT: {
                    Object arg1 = todo.getArg1();
                    Object agent = todo.getArg2();

                    // Allow dispatch to Locations *or* Strings
                    String roomName;
                    if(arg1 instanceof String)
                        roomName = (String) arg1;
                    else
                        roomName = ((Location) arg1).getRoomName();

                    dispatchIncomingAgent(roomName, agent);

                    // Signal completion of the work to the waiting thread
                    todo.markFinished();
                    break;
                }

                // A null acceptor makes dispatchIncomingAgent discard arriving agents.
                case WorkItem.SET_AGENT_ACCEPTOR:
                    acceptor = (AgentAcceptor) todo.getArg1();
                    todo.markFinished();
                    break;

                case WorkItem.SET_REQUESTAGENTS_HANDLER:
                    requestAgentsHandler = (RequestAgentsHandler) todo.getArg1();
                    todo.markFinished();
                    break;

                // Visits slots 0 to connectionsMax-1; only active Connections are released and
                // sent the socket-error item.
                case WorkItem.REMOVE_ACTIVE_CONNECTIONS:
                    for (int i = 0; i < connectionsMax; i++) {
                        Connection cn = getConnection(i);
                        if (cn.isActiveConnection()) {
                            removeConnection(cn);
                        }
                    }
                    todo.markFinished();
                    break;


                default:

            /*
            * The current WorkItem command is unknown, so a
            * NoSuchMethodException is set for the current workitem.
            */

                    todo.setException(
                        new NoSuchMethodException("[ConnectionManager] WorkItem."+todo.getCommand()));
                    todo.markFinished();
            }
        }

        /*
        * Any exception encountered while trying to invoke the
        * WorkItems command method.
        */

        catch (Exception e) {


            // Any exception from a branch is set on the item, so Network.call rethrows it as an
            // IOException.
            todo.setException(e);
            todo.markFinished();
        }
    }

    /**
     * With a null acceptor the agent is discarded without notice.
     */
    void dispatchIncomingAgent(String roomName, Object a) {
        if(acceptor != null) {
            acceptor.acceptAgent(roomName, a);
        }
    }

    /* end incoming agents */

    /* outgoing agents  */

    Connection connectionFor(String remoteHostName, int remotePort) throws UnknownHostException {
        Connection cn;
        // Building the key resolves the host name, so an unknown host throws UnknownHostException
        // before any Connection is locked.
        ConnectionMetaInformation cmi = new ConnectionMetaInformation(remoteHostName, remotePort);
        /* get this active connection from the activeConnections --table. */
        cn = getActive(cmi);

        if(cn != null) {
            // A busy active Connection to the same host and port is shared. A non-busy one is
            // released, and a fresh slot is locked below.
            if(cn.isBusy()) {

                /* is Busy, so reuse this connection. */
                return cn;
            }
            else {
                /* the current Connection is active but not busy:
                   remove it from the active ones and set up a fresh one. */

                removeConnection(cn);

            }
        }

        cn = connections.lockIdleConnection();
        // Null means every slot is busy; the caller reports "Out of Connections".
        if(cn == null) {
            return null;
        }

        // The Connection enters the maps only after initActive returns, and from then on
        // connectionFor finds it for this host and port.
        cn.initActive();


        /* add the newly locked connection to the hashtable containing
           active connection objects, then return it. */

        addActive(cmi, cn);

        return cn;
    }

    /* end outgoing agents */

    private void rejectNewConnection(SSLSocket cs, int code) {
        try {
            cs.close();
        }
        catch (IOException ie) { /* */ }
    }

    public void treatSocket(SSLSocket cs) {

        try {
            // A failure setting either option is ignored, and the socket is used either way.
            cs.setSoLinger(false, 60);
        } catch (IOException ie) { /* */ }

        try {
            /* disable Nagle's algorithm */
            cs.setTcpNoDelay(true);
        } catch (IOException ie) { /* */ }

    }

    /**
     * The constructor prepares the initialization and starts the
     * threads and listening ports
     */

    public ConnectionManager(boolean trustedServer, int[] listenPorts) {
        this(trustedServer, listenPorts, UniverseConstants.getInstance().getConnectionsMax());
    }

    public ConnectionManager(boolean trustedServer, int[] listenPorts, int maxConnections) {
        this.trustedServer = trustedServer;
        this.listenPorts = listenPorts;
        this.connectionsMax = maxConnections;

        // A failure building the security context is rethrown unchecked, so no manager is returned
        // without one.
        try {
            this.securityContext = new BasicNetworkSecurityContext(this.trustedServer);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }

        // initialize() starts the work thread from inside the constructor.
        initialize();
    }
}
