package com.miralia.agent;

import com.miralia.agent.message.Inbox;
import com.miralia.agent.schedule.ThreadedAgent;
import com.miralia.agent.schedule.ThreadedManager;
import com.miralia.util.LogTopic;

/**
 * ThreadedVisitingAgent implements a VisitingAgent whose moves and
 * death are handled through the ThreadedManager.
 *
 * During its lifetime a visiting agent (not a facent) can ask the
 * Platform to move it to another room. When a request is refused, the
 * agent can handle this in requestMove in various ways, such as give
 * up, travel somewhere else or try again.
 */
public abstract class ThreadedVisitingAgent extends VisitingAgentBase implements ThreadedAgent {

    private static LogTopic debug = new LogTopic("ThreadedVisitingAgent");

    /**
     * Transient, so it is not serialized; each initialize and failed-move hook below gives it a
     * fresh Inbox.
     */
    private transient Inbox messageBox = new Inbox();

    protected ThreadedVisitingAgent(long span) {
        super(span);
    }

    public ThreadedVisitingAgent(AgentID agentID, long span) {
        super(agentID, span);
    }

    /**
     * Requests the death of this agent from the ThreadedManager.
     */
    public final void die() {
        // Only a request; the ThreadedManager carries out the death.
        ThreadedManager.requestAgentDeath(this);
    }

    /**
     * Constructs new transient instance variables.
     *
     * Initializes the messageBox, after calling super.
     */
    public void initializeAfterCreation(RoomView view) {
        super.initializeAfterCreation(view);
        // Any messages queued in the previous Inbox are dropped.
        messageBox = new Inbox();
    }

    /**
     * Constructs new transient instance variables.
     *
     * Initializes the messageBox, after calling super.
     */
    public void initializeAfterSerialization(RoomView view) {
        super.initializeAfterSerialization(view);
        messageBox = new Inbox();
    }

    /**
     * Handles failed move: Constructs new transient instance variables.
     *
     * Initializes the messageBox, after calling super.
     */
    public void handleFailedMove(RoomView view) {
        super.handleFailedMove(view);
        // Replacing the Inbox discards messages queued before the failed move.
        messageBox = new Inbox();
    }

    /**
     * The agent decides that it should move. The move is requested
     * from the ThreadedManager.
     */
    public final void moveTo(Location loc) {
        debug.println("moveTo called!");
        // The move happens only if the ThreadedManager carries it out; a refusal is handled in
        // requestMove.
        ThreadedManager.requestAgentMove(this, loc);
    }

    /**
     * Receive incoming messages
     */
    public void receive(Message m){
	try {
	    // If interrupted while queueing, the message is lost and only a debug line is logged.
	    messageBox.receive(m);
	} catch (InterruptedException ie) {
	    debug.println("Queueing incoming message has been interrupted in VisitingAgent.receive().");
        }
    }

    /**
     * Get the inbox to use inbox methods such as deliver etc.
     */
    protected Inbox getMessageBox(){
	return messageBox;
    }

    /**
     * Clones the Agent, and after cloning assigns a fresh messageBox,
     * so that the clone does not share the messageBox.
     */
    public Object clone() throws CloneNotSupportedException {
	ThreadedVisitingAgent agnt = (ThreadedVisitingAgent) super.clone();
	// super.clone() copies the field reference, so without this the clone and original would share
	// one Inbox.
	agnt.messageBox = new Inbox();
	return agnt;
    }

    /**
     * This is the actual body of the ThreadedVisitingAgent thread.
     * It has to take care itself of appropriate behaviour.
     */
    public abstract void runAgent();
    public abstract void requestMove() throws com.miralia.agent.Refusal;
}
