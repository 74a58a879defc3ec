package com.miralia.toolkit;

import com.miralia.agent.AgentID;
import com.miralia.agent.Message;
import com.miralia.agent.MessageReceiver;
import com.miralia.agent.Refusal;
import com.miralia.agent.RoomView;
import com.miralia.agent.resource.ResourceView;

import java.io.Serializable;
import java.util.Dictionary;

/**
 *	Abstract interface for Miralia Tasks.
 *	A task is a behavior specification, driven by the imperative behaviors sense() and reason().
 *	A task is not an agent, but defines the behavior of an agent.
 */
public interface Task extends Serializable, Cloneable {


	/**
	 *	Creates a copy of this Task.
	 */		
	public Object clone() throws CloneNotSupportedException;


	/**
	 *	This method performs reasoning.
	 *	It determines the next Action of this Task
	 */
	public void reason();

	/**
	 *	This method can change the Task and agent internal state
	 */
	public void sense();


	/**
	 *	This method is invoked when this Task should use one of its usable Resources.
	 *	@param	resource	the resource that has been used
	 */
	public void useResource(ResourceView resource);

	/**
	 *	Sets the AgentKnowledge used by this Task
	 *	@param agentKnowledge	the AgentKnowledge the Task will be using
	 */
	public void setAgentKnowledge(AgentKnowledge agentKnowledge);

	/**
	 *	Gets the AgentKnowledge used by this Task
	 */
	public AgentKnowledge getAgentKnowledge();

	/**
	 *	Method is invoked when a move action of this task has failed
	 */
	public void handleFailedMove(MoveException e);

	/**
	 *	Method is invoked when a talk action of this task has failed
	 */
	public void handleFailedTalk(MessageException e);

	/**
	 *	Method is invoked when a use action of this task has failed
	 */
	public void handleFailedUse(ResourceException e);

	/**
	 *	Enqueue an Action in the ActionQueue
	 */
	public void enqueueAction(Action action);

	/**
	 *	This method retrieves the next Message that the agent has received.
	 *	If no message is pending, the agent waits until a message arrives.
	 *	@return the next Message, when arrived.
	 */
	public Message getNextMessageOrWait(long waitTime);

	/**	get ID of the agent*/
	public AgentID getID();

	/** Returns the MessageReceiver that represents the agent */
	public MessageReceiver getProxy();

	/**
	 * Returned as a legacy Dictionary, so entries are untyped and callers must cast them.
	 */
	public Dictionary getSensors();
	public RoomView getRoom();
	
	public void firePropertyChange(String propertyName,Object oldValue, Object newValue);

	public String[] getEffectors();

	/**
	 * Called once after the agent is created; TaskScheduler forwards it to every registered
	 * subtask.
	 */
	public void initializeAfterCreation();

	/** This method is called when a task is unserialized */
	public void initializeAfterSerialization();

	/** This method is called just before the task is serialized */
	public void doBeforeSerialization();

	/** This method is called when the agent is about to be removed */
	public void doBeforeDying();

	/**
	 * TaskScheduler calls this when a subtask becomes current; if it throws, that subtask's
	 * sense() is skipped for the cycle.
	 */
	public void startTask();

	/**
	 * Called on the subtask being replaced; TaskScheduler ignores exceptions from it, and its own
	 * endTask() ends every subtask.
	 */
	public void endTask();

	public void setPleaseFinish(boolean pleaseFinish);

	public boolean getPleaseFinish();

	/** Returns whether the task has finished */
	public boolean isTaskFinished();
	
	public void failTask();
	public void succeedTask();
	public boolean isTaskSuccess();

	/**	request a move for the task*/
	public void requestMove() throws Refusal;


}
