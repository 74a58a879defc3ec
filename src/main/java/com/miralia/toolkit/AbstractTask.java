package com.miralia.toolkit;

import com.miralia.agent.AgentID;
import com.miralia.agent.Message;
import com.miralia.agent.MessageReceiver;
import com.miralia.agent.Refusal;
import com.miralia.agent.RoomView;
import com.miralia.agent.resource.ResourceView;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * AbstractTask implements a set of behaviours that a
 * task should contain in any case.
 */
public abstract class AbstractTask implements Task {

    /**
     * Stays null until setAgentKnowledge is called, so every helper below that goes through
     * getAgentKnowledge() throws NullPointerException before then.
     */
    protected AgentKnowledge knowledge = null;
    //state
    private boolean finished = false;
    private boolean pleasefinish = false;
    private boolean success = false;
    

    //try a shallow copy
    public Object clone() throws CloneNotSupportedException {
    	// Shallow copy: the clone shares knowledge with this task, so whoever clones must give the
    	// copy its own knowledge.
    	return super.clone();
    }	
    

    //reason() has to be implemented by derived classes,
    //sense() and useResource() may be overridden
    public abstract void reason();
	/**
	 * Called once per run-loop pass, before reason().
	 */
	public void sense() { }
	/**
	 * Called for a Use action only after the named resource was found and is a ResourceView.
	 */
	public void useResource(ResourceView resource) { }

    //knowledge is passed to a task
    public void setAgentKnowledge(AgentKnowledge k) {
        knowledge = k;
    }

    public AgentKnowledge getAgentKnowledge() {
        return knowledge;
    }

    //the following methods may be changed by 
    //derived classes
    public void handleFailedMove(MoveException e) { }
    public void handleFailedTalk(MessageException e) { }
    public void handleFailedUse(ResourceException e) { }

	
    //the following methods should not be changed
    //(actually their semantics should not be modified)
    // by derived classes

    /**
     * enqueueAction push an action into the action queue
     *
     * @param a the action to be executed
     */ 
    public void enqueueAction(Action a) {
        // The action is not run here; the hosting agent runs queued actions after reason()
        // returns.
        getAgentKnowledge().getActionQueue().enqueueAction(a);
    }
    
    /**
     * getNextMessageOrWait retrieves the next message 
     * in the task inbox; if the inbox is empty,
     * then getNextMessageOrWait waits on the inbox until either
     * a message arrives or the specified amount of time has elapsed
     *
     * @param millis the number of milliseconds to wait.
     * @return the next message in the queue
     */ 
    public Message getNextMessageOrWait(long millis) {
        return getAgentKnowledge().getInbox().getNextMessageOrWait(millis);
    }

    
    /**
     * getID returns the ID of the agent to which the task
     * is attached
     *
     * @return the agent ID
     */ 
	public AgentID getID() {
        return getAgentKnowledge().getAgentID();
	}

    /**
     * getProxy returns an interface to 
     * the proxy which represents the agent
     * hosting this task in the room where this agent is connected.
     * (see MessageReceiver)
     *
     * @return the interface to the proxy
     */
	public MessageReceiver getProxy() {
	    return getAgentKnowledge().getProxy();
	}

    /**
     * getSensors returns connectors to the sensors of the
     * current room. These connectors are SensorView
     *
     * @return a dictionary with all sensors
     * 
     */
	public Dictionary getSensors() {
        // Builds a new Hashtable on each call with the same keys as the room's resource
        // dictionary, so changes to it do not touch the room.
        Dictionary resources = getRoom().getResources();
        Dictionary sensors = new Hashtable(); 
        Enumeration e = resources.keys();
        Object o;
        Object key;
        while (e.hasMoreElements()) {
            key = e.nextElement();
            o = resources.get(key);
            if (o instanceof SensorView) {
                sensors.put(key,o);
            }
        }
        return sensors;
	}

    /**
     * getRoom returns an interface to the room 
     * from which the agent hosting the task
     * can be accessed and contacted
     *
     * @return the room interface
     * 
     */
    
	public RoomView getRoom() {
        return getAgentKnowledge().getCurrentRoom(); 
	}

    /**
     * getEffectors returns the names of the resources
     * which can be used by the task (ie, all resources which
     * are not sensors)
     *
     * @return an array of String
     * 
     */
	public String[] getEffectors() {
		Dictionary resources = getRoom().getResources();
		Vector effectors = new Vector();
		Enumeration e = resources.keys();
		Object o;
        Object key;
		while (e.hasMoreElements()) {
            key = e.nextElement();
			o = resources.get(key);
			// Every non-sensor resource counts as an effector, whatever its type.
			if (!(o instanceof SensorView)) {
				effectors.addElement(key);
			}
		}
		// Every such key must be a String, or storing it into the String array throws
		// ArrayStoreException.
		return (String[])effectors.toArray(new String[effectors.size()]);
	}

    // BEAN PATTERN 
     /**
     * firePropertyChange fires an event to all listeners
     * registered for a certain property
     *
     * @param propertyName the name of the property
     * @param oldValue the value of the property before the change
     * @param newValue the value of the property after the change
     * 
     */
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        getAgentKnowledge().firePropertyChange(propertyName,oldValue,newValue);
	}


    // the next set of methods is similar to the methods
    // defined in MobileAgent
    // they are used to define creation, destruction, and
    // serialization callbacks to be used in derived classes
    // if the task needs to initialize / clean its state

    /**
     * initializeAfterCreation is called after the agent
     * is first created
     * 
     * 
     */
    public void initializeAfterCreation() { }

    /**
     * initializeAfterSerialization is called after the agent
     * is deserialized on a new host after a migration
     * 
     * 
     */
    public void initializeAfterSerialization() { }

    /**
     * doBeforeSerialization is called before the agent
     * get serialized in preparation of a migration
     * 
     * 
     */
    public void doBeforeSerialization () { }

    /**
     * doBeforeDying is called before the agent will
     * be gracefully killed
     * 
     * 
     */
    public void doBeforeDying() { }

    
    // the next set of methods implement a simple start/end 
    // task protocol
    /**
     * startTask hook is invoked when the Task
     * is starting its execution
     */
	public void startTask() {
        // The success flag is not reset here, but isTaskSuccess throws until failTask or
        // succeedTask runs again.
        pleasefinish = false;
        finished = false;
    }

    /**
     * endTask hook for the end of the task execution
     */
	public void endTask() { }

    /**
     * setPleaseFinish flag is invoked to notify the current
     * Task that it should end its execution as soon as possible
     * 
     * @param pleasefinish true if the task should stop, false otherwise
     */
    public void setPleaseFinish(boolean pleasefinish) {
        // This only records the request; the task must poll getPleaseFinish and stop by itself.
        this.pleasefinish = pleasefinish;
    }

    /**
     * getPleaseFinish returns the state of the 'please finish' flag
     *
     * @return true if the current task have been told to stop, false otherwise
     * 
     */
    public final boolean getPleaseFinish() {
        return pleasefinish;
    }

    /**
     * isTaskFinished returns true if the task has already finished
     * (by invoking one of failTask() or succeedTask())
     *
     * @return true if the task has finished
     * 
     */
    public boolean isTaskFinished() {
        return finished;
    }
    
    /**
     * failTask sets the internal state which notifies that the task
     * has finished and failed
     */
    public void failTask() {
        // Whichever of failTask and succeedTask runs last decides the outcome.
        finished = true;
        success = false;
    }
    
    /**
     * succeedTask sets the internal state which notifies that the task
     * has finished more-or-less successfully.
     * It is up to the hosting environment to decide
     * what happen if the task ends in this state 
     */
    public void succeedTask() {
        // After this, the agent's run loop ends the agent at the close of the current pass.
        finished = true;
        success = true;
    }

    /**
     * isTaskSuccess returns true if the task is finished
     * and with success
     *
     * @return true if a task is finished and with success
     * @exception IllegalStateException if the task is not yet finished
     * 
     */
    public boolean isTaskSuccess() throws IllegalStateException {
        // Asking for the outcome before the task has finished is rejected, not answered with
        // false.
        if (!finished) {
            throw new IllegalStateException("Task not yet finished");
        }
        return success;
    }
    
    
    //MOBILITY
    /**
     * requestMove is invoked to ask the agent
     * if it can move
     *
     * @exception Refusal if the agents does not want to move
     * 
     */
    public void requestMove() throws Refusal {
        // The agent forwards move requests here, so a task that does not override this refuses
        // every move.
        throw new Refusal("By default, this agent can't move");
    }

    
}

// end of AbstractTask.java
