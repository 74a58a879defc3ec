package com.miralia.toolkit;

import com.miralia.agent.AgentID;
import com.miralia.agent.Facent;
import com.miralia.agent.Itinerary;
import com.miralia.agent.Location;
import com.miralia.agent.Message;
import com.miralia.agent.RoomView;
import com.miralia.agent.resource.ResourceView;
import com.miralia.util.Log;
import com.miralia.util.LogTopic;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A Facent that runs its task autonomously: it keeps sensing, reasoning
 * and acting until the task is finished or it is told to stop.
 */
public class AutonomousFacentImpl extends Facent implements Runnable
{
	/**
	 * Debugging stuff
	 */
	static LogTopic debug = Log.topic("AutonomousFacentImpl");
	static LogTopic error = Log.topic("AutonomousFacentImpl ERROR");
	
	/** 
	 * The action queue to stuff all the brain's action into.
	 */
	protected transient ActionQueue actionQueue; 
	
	
	/**
	 * The queue for incoming messages.
	 */
	protected transient MessageQueue messageQueue;
	
	/**
	 * The facent task. This task takes care of sensing and reasoning,
	 * the Facent class only makes sure the task is finished.
	 */
	protected Task task;
	
	/**
	 * PropertyChangeSupport. NOTE that this field is declared TRANSIENT.
	 * It is created lazily when the first listener is added.
	 */
	protected transient PropertyChangeSupport pcs;
	
	/**
	 * We will use this parameter to stop the task, for example when the
	 * Facent executes a Die action.
	 */
	private boolean mustStop=false;
	
	/*
	 *  (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run()
	{
		/* Keep going as long as there is work to do */
		while (!task.isTaskFinished() && !mustStop) {
			/* let's sense */
			if (!mustStop){
				// The stop flag is checked before each phase, so once a Die action has run,
				// nothing more is sensed, reasoned about or acted on.
				task.sense();
			}
			
			/* let's reason */
			if (!mustStop) task.reason();
			
			/* let's act	*/
			if (!mustStop) act();
		}
		// Reached when the task reports it is finished or after a Die action has run.
		debug.println("Facent dies.");
	}

	/**
	 * The copy gets its own queues and task, so it does not act on the original's state, and
	 * starts without the original's listeners.
	 */
	public final Object clone() throws CloneNotSupportedException  {			
	    AutonomousFacentImpl clone = (AutonomousFacentImpl) super.clone();
		clone.pcs = null;
		clone.actionQueue = (ActionQueue) this.actionQueue.clone();
		clone.messageQueue = (MessageQueue) this.messageQueue.clone();
		clone.task = (AbstractTask) this.task.clone();
		
		// The cloned task needs knowledge bound to the clone, because the copied knowledge would
		// still point at this Facent.
		AgentKnowledge ak = clone.createAgentKnowledge();
		clone.task.setAgentKnowledge(ak);
		return clone;
	}

	/**
	 * pcs is transient and created on first use, so listeners are not kept across serialization.
	 */
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		if (pcs == null)
			pcs = new PropertyChangeSupport(this);
		pcs.addPropertyChangeListener(pcl);
	}

	/**
	 * Removing a listener before any was added does nothing.
	 */
	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		if (pcs != null)
			pcs.removePropertyChangeListener(pcl);
	}

	
	/**********************************************************************
	 * The Internal stuff...
	 **********************************************************************/
	
	private final void act()
	{
		// Drains the whole queue each cycle. After a Die, the remaining actions stay queued and
		// are not run.
		while (!actionQueue.isEmpty() && !mustStop) {
			Action a = actionQueue.getNextAction();
			// Action types not matched here are taken off the queue and dropped with no effect.
			if (a instanceof Say) 			executeSay((Say) a);
			else if (a instanceof Use)  	executeUse((Use) a);
			else if (a instanceof MoveTo) 	executeMoveTo((MoveTo) a);
			else if (a instanceof MoveNext)	executeMoveNext((MoveNext) a);
			else if (a instanceof MoveHome)	executeMoveHome((MoveHome) a);
			
			if (a instanceof Die) executeDie((Die) a);
			if (a instanceof Sleep) executeSleep((Sleep) a);
		}
	}
	
	private final void executeSay(Say a) {
		// A message that finds no receiver reaches the task as a failed talk.
		if (!a.getMessage().send())
			task.handleFailedTalk(new MessageException() {});
	}
	
	/**
	 * The name is looked up among the current room's resources. A missing entry, or one that is
	 * not a ResourceView, is reported to the task as a NoSuchEffectorException.
	 */
	private final void executeUse(Use a) {
		debug.println("use : " +a.getEffectorName());
		String s = a.getEffectorName();
		Object o = getRoom().getResources().get(s);  
		if (o == null) {task.handleFailedUse(new NoSuchEffectorException(s));return;}
		if (!(o instanceof ResourceView)) { task.handleFailedUse(new NoSuchEffectorException(s));return;}
		ResourceView resourceView = (ResourceView) o;
		task.useResource(resourceView);
	}
	
	private final void executeMoveTo(MoveTo a) {
		// moves not implemented yet
		handleFailedMove();
	}
	
	private final void executeMoveNext(MoveNext a) {
		// moves not implemented yet		
		handleFailedMove();
	}
	
	private final void executeMoveHome(MoveHome a) {
		// moves not implemented yet		
		handleFailedMove();
	}
	
	private final void executeDie(Die a) {
		mustStop=true;
	}
	
	/**
	 * An interrupt only ends the sleep early, and the action loop then carries on.
	 */
	private final void executeSleep(Sleep a){
		long sleepTime=a.getTime();
		try {
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
			// don't worry, it's ok to get waken up
		}
	}
	
	/**
	 * Every move action ends here: the task always receives a FailedMoveException.
	 */
	public final void handleFailedMove() {
		task.handleFailedMove(new FailedMoveException());
	}
	
	
    /**
     * Messages are only queued here. The task reads them through the inbox in its knowledge.
     */
    public final void receive(Message m)
	{
		messageQueue.enqueueMessage(m);		
	}

	public void initializeAfterCreation(RoomView room) {
		super.initializeAfterCreation(room);		
    	task.initializeAfterCreation();
		task.startTask();
	}
	
	
	
	/**
	 * The queues are transient, so they are rebuilt empty before the task reinitializes. Pending
	 * actions and messages are not carried over.
	 */
	public final void initializeAfterSerialization(RoomView room) {
		super.initializeAfterSerialization(room);		
		actionQueue=ActionFactory.getInstance().createActionQueue();
		messageQueue=new MessageQueueImpl();
        task.initializeAfterSerialization();
	}		
	
	public final void doBeforeDying() {
		super.doBeforeDying();
		task.doBeforeDying();
		mustStop=true;
	}
	
	
	/**
	 * Creates the knowledge object that is shared with the task.
	 * @return the agent's knowledge.
	 */
	protected AgentKnowledge createAgentKnowledge() 
	{
		return new FacentKnowledgeImpl(this);
	}
	
	final void setHomeLocation(Location homeLoc)
	{
		// not supported for Facents
	}
	
	/**
	 * Facents have no itinerary, so callers always get null.
	 */
	final Itinerary getItinerary()
	{
		return null;
	}

	final MessageQueue getInbox(){
		return messageQueue;
	}

	final ActionQueue getActionQueue(){
		return actionQueue;
	}
	
	/**
	 * Does nothing until a listener has been added.
	 */
	final void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	{
		if (pcs != null) pcs.firePropertyChange(propertyName,oldValue,newValue);		
	}
	
	public AutonomousFacentImpl(AgentID id, RoomView room, Task t)
	{
		super(id, room);
		this.task = t;
		// The queues exist before the knowledge is given to the task, so the task can reach them
		// through it at once.
		this.actionQueue=ActionFactory.getInstance().createActionQueue();
		this.messageQueue=new MessageQueueImpl();
		t.setAgentKnowledge(createAgentKnowledge());
	}

	
}
