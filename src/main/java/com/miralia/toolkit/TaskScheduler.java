package com.miralia.toolkit;

import com.miralia.agent.Refusal;
import com.miralia.agent.resource.ResourceView;
import com.miralia.util.Log;
import com.miralia.util.LogTopic;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 *	This is a task that contains subtasks
 */
public abstract class TaskScheduler extends AbstractTask {

	private static LogTopic debug=Log.topic("TaskScheduler");

	/**
	 *	A Map with the subtasks, keyed by name.
	 */
	protected Map tasks;


	/**
	 *	This is points to the currently selected subtask
	 */
	protected Task currentTask=null;


	/**
	 *	Set when a subtask threw an unexpected exception.
	 *	The next call to decideNextTask() is told about it, and the current task is not
	 *	reasoned or sensed any further in this cycle.
	 */		
	private boolean unexpectedExceptionOccured=false;



	
	

		
		
		
	/**
	 * Ends every subtask, not only the current one, in the Hashtable's unspecified order. An
	 * exception from any subtask stops the loop.
	 */
	public void endTask() {
		Iterator it=tasks.values().iterator();
		while (it.hasNext()) {
			Task task=(Task) it.next();
			task.endTask();
		}		
	}

	/**
	 * Pushes the knowledge to the subtasks registered so far; subtasks added later get it in
	 * addTask().
	 */
	public void setAgentKnowledge(AgentKnowledge agentKnowledge) {
		super.setAgentKnowledge(agentKnowledge);
		Iterator it=tasks.values().iterator();	//this is how the subtasks' AgentKnowledge gets set
		while (it.hasNext()) {
			Task task=(Task) it.next();
			task.setAgentKnowledge(agentKnowledge);
		}
	}

	/**
	 *	Add a Task to the SubTask List
	 */
	public void addTask(String taskName, Task subBehavior) {
		// A second task under the same name silently replaces the first; Hashtable rejects a null
		// name or task with NullPointerException.
		tasks.put(taskName,subBehavior);

		// if the TaskScheduler already has an AgentKnowledge, provide it to this added subTask
		// since otherwise it won't get one.
		AgentKnowledge agentKnowledge=this.getAgentKnowledge();
		if (agentKnowledge!=null) {
			subBehavior.setAgentKnowledge(agentKnowledge);
		}
		
	}
	
	public Task getTask(String taskName) {		
		return (Task) tasks.get(taskName);
	}

	/**
	 *	Removes the subtask with name "task"
	 */
	public void removeTask(String task) {
		// Removing the current task does not clear currentTask, which keeps receiving calls until
		// decideNextTask() picks another.
		tasks.remove(task);
	}
	
	/**
	 *	Selects the subtask that becomes the current task.
	 *	@param hadUnexpectedException whether the previous cycle ended with an unexpected exception
	 */
	 protected abstract Task decideNextTask(boolean hadUnexpectedException);
	 
 
 
 	/**
 	 * If sense() flagged an exception in this cycle, the current task is not reasoned, but
 	 * doAfterCurrentTask() still runs. A failure here sets the flag, which the next sense() passes
 	 * to decideNextTask().
 	 */
 	public final void reason() {
		if (!unexpectedExceptionOccured) {
			try {
				currentTask.reason();
			}catch (Exception e) {
				debug.println("Whoops something went wrong during currentTask.reason(): "+e);
				e.printStackTrace();
				unexpectedExceptionOccured=true;
			}
		}		
   		doAfterCurrentTask();
 	}

 		
		
  	/**
	 *	This method is called after the current task's reason() method has been invoked.
	 *	It might for instance set the ActionNeeded flag.
	 */
	protected void doAfterCurrentTask() {	}


 	/**
 	 *	Used to decide in subclasses what methods we should invoke on the current task.
 	 */
 	public void planSense() {}
	
   public final void sense() {


   		planSense();
   		Task newTask=decideNextTask(unexpectedExceptionOccured);		//check with a decider to see if we need a new task for the agent
		unexpectedExceptionOccured=false;							//this is used to handle the cases when some task throws an unexpected exception

 	    // decideNextTask() must not return null, since equals() is called on its result. Returning
 	    // the current task keeps it running without endTask() or startTask().
 	    if ((!newTask.equals(currentTask))) {

			if (currentTask!=null) {
				try {
          	  		currentTask.endTask();		//close the current task.  However ignore any unexpected execptions which may occur.
				} catch (Exception e) {
					debug.println("endTask gave an exception. Ignoring it since we will now start a new task. But here is the actual exception: "+e);
				}
			}

            try {
                // A failing startTask() still makes newTask current, but its sense() is skipped
                // and the next decideNextTask() is told of the failure.
                newTask.startTask();
           		debug.println("Task changed to:"+newTask);
 			}catch (Exception e){
 				debug.println("Whoops something went wrong starting the newTask. Probably in the wrong state: "+e);
 				unexpectedExceptionOccured=true;
            }
		}
		currentTask=newTask;
		if (!unexpectedExceptionOccured) {

			try {
				currentTask.sense();		//we call the sense method of the task activated for this reasoning cycle
   		}catch (Exception e) {
			debug.println("Whoops something went wrong with currentTask.sense(): "+e);
			e.printStackTrace();
   			unexpectedExceptionOccured=true;
			}
		}		
		
  
	}


  public void requestMove() throws Refusal {
  
    		  // This and the delegating methods below need sense() to have chosen a current task
    		  // first.
    		  currentTask.requestMove();
  
  }


	/**
	 *	Method is invoked when a move action of this task has failed
	 */
	public final void handleFailedMove(MoveException e) {
		currentTask.handleFailedMove(e);
	}

	/**
	 *	Method is invoked when a talk action of this task has failed
	 */
	public final void handleFailedTalk(MessageException e) {
		currentTask.handleFailedTalk(e);
	}

	/**
	 *	Method is invoked when a use action of this task has failed
	 */

	public final void handleFailedUse(ResourceException e) {
		currentTask.handleFailedUse(e);
	}

	/**
	 *	This method is invoked when this Task should use one of its usable Resources.
	 *	It is passed on to the current task.
	 *	@param	resource	the resource that has been used
	 */	 
	public final void useResource(ResourceView resource) {
			currentTask.useResource(resource);
	}

	public void doBeforeDying() {
		Iterator it=tasks.values().iterator();
		while (it.hasNext()) {
			Task task=(Task) it.next();
			debug.println("task "+task.getClass().getName());
			task.doBeforeDying();
		}		
	}

	public void doBeforeSerialization() {
		Iterator it=tasks.values().iterator();
		while (it.hasNext()) {
			Task task=(Task) it.next();
			task.doBeforeSerialization();
		}				
	}

	/**
	 *	Initializes after creation of the agent.
	 *	This method will make all subtasks initialize after creation.
	 */
	public void initializeAfterCreation() {

		// Goes through getSubtasks(), which also logs; the other lifecycle methods iterate the map
		// directly.
		Iterator itr = getSubtasks();
		while (itr.hasNext()) {
			Task task = (Task) itr.next();
			task.initializeAfterCreation();
		}
	}

	public void initializeAfterSerialization() {
		Iterator it=tasks.values().iterator();
		while (it.hasNext()) {
			Task task=(Task) it.next();
			task.initializeAfterSerialization();
		}				
	}

	/** 
	 *	Constructor
	 */
	public TaskScheduler()
	{
		// Hashtable is synchronized and forbids null keys and values.
		tasks=new Hashtable();
	}

	/**
	*	Returns an iterator on the sub Tasks
	*/
	public Iterator getSubtasks() {
		debug.println("try to get subtasks");
		return tasks.values().iterator();
	}



}
