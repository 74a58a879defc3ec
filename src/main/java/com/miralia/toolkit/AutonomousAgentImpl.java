package com.miralia.toolkit;

import com.miralia.agent.AgentID;
import com.miralia.agent.Itinerary;
import com.miralia.agent.Location;
import com.miralia.agent.Message;
import com.miralia.agent.Refusal;
import com.miralia.agent.RoomView;
import com.miralia.agent.VisitingAgent;
import com.miralia.agent.resource.ResourceView;
import com.miralia.util.Log;
import com.miralia.util.LogTopic;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Dictionary;

/**
 * An autonomous agent can be given a task, for example one derived from
 * the abstract class AbstractTask
 */
public class AutonomousAgentImpl extends VisitingAgent 
implements AutonomousAgent {

	static LogTopic debug = Log.topic("AutonomousAgentImpl");
	static LogTopic error = Log.topic("AutonomousAgentImpl ERROR");

   // implementation of public ActionQueue
    protected transient ActionQueue actionQueue;
    /**
     * inbox of messages to be delivered to the current task
     */
	protected transient MessageQueue messageQueue;
    /** 
     * Itinerary of intermediate points
     */
	protected Itinerary itinerary;
    /**
     * task to be executed by the agent
     */
	protected Task task;
	
    // BEAN PATTERN 
    // AN AUTONOMOUS AGENT IS A BEAN
    // support is optional
	protected transient PropertyChangeSupport pcs;
    

    /** 
     * returns the home location of the agent
     * 
     */
	public final Location getHomeLocation() {
		return homeLocation;
	}

	/*
     * runloop
     */
	public final void runAgent() { 

		// mustStop() is checked before every phase, so a stop raised during sense() skips reason()
		// and act().
		if (!mustStop()) {
			task.sense();
		}
    
		if (!mustStop()) {
			task.reason();
		}

		if (!mustStop()) {
			//executes the enqueued actions
			act();
		}
        // Checked even when a phase was skipped, so a finished task always ends the agent on this
        // pass.
        if (task.isTaskFinished()) {
            Log.topic("AutonomousAgent").println("Task completed, agent dies.");
            die();
        }
    
	}
    

    public final Object clone() throws CloneNotSupportedException {
        
        // super.clone() is shallow; the queues, itinerary and task are copied below so the clone
        // shares none of them, and the clone starts without the original's listeners.
        AutonomousAgentImpl copy = (AutonomousAgentImpl) super.clone();
        copy.pcs = null;
        
        copy.actionQueue = (ActionQueue)actionQueue.clone();
        copy.messageQueue = (MessageQueue)messageQueue.clone();
        copy.itinerary = (Itinerary)itinerary.clone();
        // The task must extend AbstractTask, otherwise this cast throws ClassCastException.
        copy.task = (AbstractTask)task.clone();
        /* a change in the knowledge must be propagated to the task
        */
        // create agent knowledge
        AgentKnowledge k = copy.createAgentKnowledge();
        // update task with knowledge
        copy.task.setAgentKnowledge(k);
        return copy;
    }
    
   
    // BEAN PATTERN 
    /**
     * add a PropertyChangeListener. 
     * 
     * The same listener object may be added 
     * more than once, and will be called as many times 
     * as it is added.
     * If 'listener' is null, no exception is thrown 
     * and no action is taken.
     *
     * @param listener the listener to be added
     * 
     */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (pcs == null) {
            // The support object is created only when the first listener arrives;
            // firePropertyChange does nothing until then.
            pcs = new PropertyChangeSupport(this);
        }
        pcs.addPropertyChangeListener(listener);
	}
    
    /**
     * remove a PropertyChangeListener.
     * 
     * If the listener was added more than once to the same event 
     * source, it will be notified one less time after being removed.
     *
     * @param listener the listener to be removed
     * 
     */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (pcs != null) {
            pcs.removePropertyChangeListener(listener);
        }
	}


    // PRIVATE UTILITY METHODS

    /**
     * this method is invoked by runAgent
     * to execute the actions enqueued by the task,
     * each action is executed in turn, unless
     * the agent decides to stop (to move, for example)
     */
    private final void act() {

        // The loop ends when the queue is empty or the agent must stop; actions left over stay
        // queued for the next pass.
        while (!actionQueue.isEmpty() && !mustStop()) {
            Action cur = actionQueue.getNextAction();
            //now execute the action according to its type
            if (cur instanceof Say) {
                executeSay((Say)cur);
            }
            else if (cur instanceof Use) {
                executeUse((Use)cur);
            }
            else if (cur instanceof MoveTo) {
                executeMoveTo((MoveTo)cur);
            }
            else if (cur instanceof MoveNext) {
                executeMoveNext((MoveNext)cur);
            }
            else if (cur instanceof MoveHome) {
                executeMoveHome((MoveHome)cur);
            }

            // Die and Sleep are tested separately from the say, use and move chain above.
            if (cur instanceof Die) {
                executeDie((Die)cur);
            }
            
            if (cur instanceof Sleep) {
                executeSleep((Sleep)cur);
            }

        } 
    }

    private final void executeSay(Say s) {
        // A message that finds no receiver reaches the task as a failed talk.
        if (!s.getMessage().send())
            task.handleFailedTalk(new MessageException() {});
    }

    private final void executeUse(Use u) {
    	debug.println("use : " + u.getEffectorName());
        String effectorName = u.getEffectorName();

        Dictionary resources = getRoom().getResources();
        Object resource = resources.get(effectorName);

        // Both a missing name and a non-ResourceView entry reach the task as the same
        // NoSuchEffectorException.
        if (resource == null) {
            debug.println("calling handleFailedUse() effector = null");
            task.handleFailedUse(new NoSuchEffectorException(effectorName));
            return;
        }

        if ( !(resource instanceof ResourceView) ) {
            debug.println("calling handleFailedUse() effector not instanceof ResourceView");
            task.handleFailedUse(new NoSuchEffectorException(effectorName));
            return;
        }

        ResourceView resourceView = (ResourceView)resource;
		debug.println("calling task.useResource()");
        task.useResource(resourceView);
    }

    private final void executeMoveTo(MoveTo m) {
        moveTo(m.getNextLocation());
    }

    private final void executeMoveNext(MoveNext m) {

        Location h = null;
        Itinerary itinerary = getItinerary();
        if (itinerary == null) {
            task.handleFailedMove(new NoItineraryException());
            return;
        }

        // The empty case is rejected first so the retry after reset below has a location to
        // return.
        if (itinerary.getSize() == 0) {
            task.handleFailedMove(new EmptyItineraryException());
            return;
        }

        // at the end of the itinerary start again from the beginning
        try {
            h = itinerary.nextLocation();
        } catch (IllegalStateException e) {
            itinerary.reset();
            h = itinerary.nextLocation();
        }

        moveTo(h);
    }
    
    private final void executeMoveHome(MoveHome m) {
        goHome();
    }
    
    private final void executeDie(Die d) {
        die();
    }
    
    private final void executeSleep(Sleep s) {
        long ms = s.getTime();
        try {
            // The run loop is blocked for the whole sleep; an interrupt just ends the sleep early.
            Thread.sleep(ms);
        }
        catch (InterruptedException ie) {}
    }    

    
    //OVERRIDES OF protected MESSAGES FROM SUPERCLASSES

    /**
     * go to the home location
     */
	public final void goHome() {
		moveTo(getHomeLocation());
	}
    /**
     * this method is invoked when an attempted move has failed
     */

	public final void handleFailedMove(RoomView room) {
		// The superclass handles the failure first; the task is told afterwards.
		super.handleFailedMove(room);
		task.handleFailedMove(new FailedMoveException());
	}
    

    //CONTACT INTERFACE
    /**
     * receive a message from the room where the agent currently is
     */
	public final void receive(Message message) {
        //this method simply enqueues the message in the Task inbox
		messageQueue.enqueueMessage(message);

	}
    
    //LIFECYCLE
    /**
     * this method is the first invoked on the object when it is created
     */
	public void initializeAfterCreation(RoomView room) {
        //here the task is asked to initialize, then the task is started
        super.initializeAfterCreation(room);
        // The room the agent is created in is its home, where MoveHome brings it back.
        setHomeLocation(room.getLocation());
        // The task initializes itself before startTask, which clears its finish flags.
        task.initializeAfterCreation();
		task.startTask();
        
	}
    /**
     * this method is invoked on a newly deserialized object
     */
	public final void initializeAfterSerialization(RoomView room) {
        //recreates the transient queues, then invokes task.initializeAfterSerialization()
        super.initializeAfterSerialization(room);
        
        // The queues are transient, so after a move the agent has new, empty queues; actions and
        // messages pending before the move are gone.
        actionQueue = ActionFactory.getInstance().createActionQueue();
		messageQueue = new MessageQueueImpl();
		// The queues exist again by the time the task is called.
		task.initializeAfterSerialization();
	}
	public final void doBeforeMove() {
        //this method simply invokes doBeforeSerialization of the current task
        //(see AbstractTask)
        super.doBeforeMove();
		// Runs before the agent is serialized for a move, while the queues are still in place.
		task.doBeforeSerialization();

	}
	public final void doBeforeDying() {
        //this method simply invokes doBeforeDying() of the current task
        super.doBeforeDying();
		task.doBeforeDying();
	}
    
    //MOBILITY
    /**
     * This method is invoked when this autonomous agent gets
     * a request to move. It simply invokes the agent task
     */
    public final void requestMove() throws Refusal {
        //this method simply invokes requestMove() of the current task
        task.requestMove();
    }

    

	
    
	///FACTORY METHODS:
    
    /**
     * create a means to give an agent access to its knowledge
     * (used internally by the constructor)
     */ 
    protected AgentKnowledge createAgentKnowledge() {
        // Each call returns a new knowledge object bound to this agent.
        return new AgentKnowledgeImpl(this);
    }

    /**
     * setHomeLocation sets the home location where an agent
     * is supposed to get back to when invoking goHome() 
     * from a task
     *
     * @param l the location where the agent shall go back
     * 
     */
	final void setHomeLocation(Location l) {
		homeLocation = l;
	}

    /**
     * getItinerary get a reference to the object
     * containing the itinerary of the agent (a list of 
     *  points which will be visited in turn)
     *
     * @return the itinerary 
     * 
     */
    final Itinerary getItinerary() {
        return itinerary;
    }

    /**
     * getInbox returns a reference to the queue
     * used by the agent to keep track of pending messages
     *
     * @return the inbox queue 
     * 
     */
	final MessageQueue getInbox() {
        return messageQueue;
    }

    /**
     * getActionQueue returns a pointer to the agent queue
     * storing the actions of the agent
     *
     * @return the agent queue 
     * 
     */
    final ActionQueue getActionQueue() {
        return actionQueue;
    }

    /**
     * firePropertyChange fires an event describing
     * a change in the internal state of the agent
     *
     * @param propertyName the name of the property which changed
     * @param oldValue the previous value of the modified property
     * @param newValue the present value of the modified property
     * 
     */
    final void firePropertyChange(String propertyName, Object oldValue, Object newValue) {

        // pcs is transient and created lazily, so it is null until a listener is added and again
        // after deserialization.
        if (pcs != null) {

            pcs.firePropertyChange(propertyName, oldValue, newValue);
        }

    }

    // CONSTRUCTORS
    public AutonomousAgentImpl(AgentID agentID, Long maxLifeTime, Task task) {
        //VisitingAgent
        super(agentID, maxLifeTime.longValue());
        // The task must not be null, since it is given its knowledge at the end of the
        // constructor.
        this.task = task;
        // The queues and itinerary must exist before the task gets knowledge that reads them.
        this.actionQueue = ActionFactory.getInstance().createActionQueue();
        this.messageQueue = new MessageQueueImpl();
        this.itinerary = new Itinerary();
        //this AgentKnowledge is finally known by the task
        AgentKnowledge k = createAgentKnowledge();
        //update task.knowledge
        task.setAgentKnowledge(k);
    }
       
}

// end of AutonomousAgentImpl.java
