package com.miralia.agent.net;

import com.miralia.agent.AgentPlatformPermission;
import com.miralia.agent.Location;
import com.miralia.agent.Owner;
import com.miralia.agent.net.debug.ConnectionUI;
import com.miralia.util.Queue;

import java.io.IOException;
import java.security.AccessController;

import javax.swing.JOptionPane;

/**
 * Convenient front-end to sending/receiving agents over the network.
 */
public class Network {

    /**
     * Permission checked for the operations on this class
     */
    protected static AgentPlatformPermission platformPermission =
        new AgentPlatformPermission("general");


    /**
     * The static default instance of this class.
     * User has to set it.
     */
    static Network network;

    /**
     * Each instance monitors one work queue, which is where the requests
     * that used to be method calls directly will be entered.
     */
    Queue workQueue;

    /**
     * Queue where incoming agents will be entered.
     */
    Queue agentArrivalQueue;

    /**
     * Port on which this site listens for connections, or -1 if there is no listener.
     */
    int listenPort = -1;

    /**
     * Reference to the ConnectionManager behind this Network.
     */
    ConnectionManager cm;

    /**
     * Reference to `debugging' UI, or null until one is requested.
     */
    ConnectionUI ui;


    /**
     * This is -1 when the ConnectionManager has no ports; with several ports, only the first is
     * reported.
     */
    public int getListenPort() { return listenPort; }


    public Queue getAgentArrivalQueue() throws SecurityException {
        AccessController.checkPermission(platformPermission);
        return agentArrivalQueue;
    }


    public static Network getDefaultNetwork() {
        AccessController.checkPermission(platformPermission);
        if (network == null)
            throw new IllegalStateException("Default Network has not been set");
        else
            return network;
    }

    /**
     * Shows the connection debugging UI, creating it on first use.
     */
    public void showConnectionUI() {
        if(ui != null)
            ui.setVisible(true);
        else if(cm != null) {
            ui = new ConnectionUI(cm);
            ui.setVisible(true);
        } else {
            JOptionPane.showMessageDialog(null, "There was no known\n ConnectionManager to\n use for the UI.", "No known ConnectionManager", JOptionPane.ERROR_MESSAGE);
        }
    }


    public static void setDefaultNetwork(Network n) {
        AccessController.checkPermission(platformPermission);
        network = n;
    }


    public void transportAgent(Location where, Object a)
        throws IOException {
        AccessController.checkPermission(platformPermission);
        // Blocks until the manager's thread finishes the item; failures come back as IOException.
        call(new WorkItem(WorkItem.SEND_AGENT, where, a));
    }


    public void transportAgentNoWait(Location where, Object a)
        throws IOException, SecurityException {
        AccessController.checkPermission(platformPermission);
        // Returns right after queueing; any exception set on the item is never seen by this
        // caller.
        WorkItem wi = new WorkItem(WorkItem.SEND_AGENT, where, a);
        workQueue.enter(wi);
    }


    public int requestAgents(Location where, Owner owner, String agentClass)
        throws IOException, SecurityException {
        AccessController.checkPermission(platformPermission);
        // The item's result must be an Integer.
        Integer result = (Integer)call(new WorkItem(WorkItem.REQUEST_AGENTS, where, owner, agentClass));
        return result.intValue();
    }


    public void setAgentAcceptor(AgentAcceptor aa) throws IOException {
        AccessController.checkPermission(platformPermission);
        call(new WorkItem(WorkItem.SET_AGENT_ACCEPTOR, aa));
    }


    public void setRequestAgentsHandler(RequestAgentsHandler ra) {
        AccessController.checkPermission(platformPermission);
        WorkItem wi = new WorkItem(WorkItem.SET_REQUESTAGENTS_HANDLER, ra);
        // call throws IOException only for an exception set on the item; here it is rethrown
        // unchecked.
        try {
            call(wi);
        } catch (IOException ie) {
            throw new RuntimeException("This exception cannot occur here by definition, but it did anyway: "+ie.toString());
        }
    }

    public void resetActiveConnections() throws IOException {
        AccessController.checkPermission(platformPermission);
        WorkItem wi = new WorkItem(WorkItem.REMOVE_ACTIVE_CONNECTIONS);
        call(wi);
    }

    /**
     * Shuts down the network.
     */
    public void shutdown() {
        AccessController.checkPermission(platformPermission);
        cm.shutdown();
    }

    /**
     * @return the result of the local WorkItem
     * @exception IOException
     */
    private Object call(WorkItem wi) throws IOException {
        // The lock on wi is held before queueing, so the item cannot be finished and signalled
        // before wait() begins.
        synchronized (wi) {
            workQueue.enter(wi);
            // An interrupt or a wake-up before the item is finished is swallowed, and the caller
            // keeps waiting.
            for (;;)
                try {
                    if (wi.getFinished())
                        break;
                    wi.wait();
                } catch(InterruptedException ie) {
                }
            Exception e = wi.getException();
            if (e != null) {
                if (e instanceof IOException) {
                    // Resets the stack trace to this thread, so it shows the calling site.
                    e.fillInStackTrace();
                    throw ((IOException)e);
                } else {
                    e.printStackTrace();
                    // Other exceptions are wrapped, keeping only their toString text.
                    throw new IOException(e.toString());
                }
            } else {
                return wi.getResult();
            }
        }
    }

    /**
     * Construct a new Network object.
     */
    public Network(ConnectionManager cm) {
        AccessController.checkPermission(platformPermission);
        // Shares the manager's own queues rather than copies.
        workQueue = cm.workQueue;
        agentArrivalQueue = cm.agentArrivalQueue;
        int[] ports = cm.getListenPorts();
        // A non-null port array must have at least one entry.
        listenPort = (ports == null) ? -1 : ports[0];
        this.cm = cm;
    }

}
