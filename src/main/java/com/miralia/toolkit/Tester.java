/*
 * Runs manual checks on toolkit components and reports results by printing, not asserting. The
 * constructor runs only testAgent, which creates an agent from an inert task in a new room on a
 * new platform. testActionQueue starts a producer thread and a consumer thread that share one
 * ActionQueue and lock it around each access. The owner tests either compare many created owners
 * pairwise for equality or save and reload owners through numbered files.
 */
package com.miralia.toolkit;

import com.miralia.agent.Owner;
import com.miralia.util.Queue;

import java.io.File;
import java.io.IOException;

/**
 * This class is used to test the behavior of various components in toolkit package
 */

public class Tester
{
    
    /** how many Owners to create in a test */
    public final static int ID_UNICITY_INSTANCES = 15000;
    
    /**
     * Number of save-and-load round trips testOwnerPersistency makes; each one writes its own file
     * in the working directory.
     */
    public final static int ID_PERSISTENCY_TESTS = 200;

    /**
     * Number of actions the Producer enqueues and the Consumer dequeues.
     */
    static final int NR_OF_ITEMS = 200;

    /**
     * Upper bound, in ms, of the Producer's and Consumer's random pauses.
     */
    static final int NR_OF_MILLIS = 1000;



    ///////////////////////////////////////
    //////////// TEST AGENT ///////////////

    /**
     * tests the creation of a general agent
     */
    public void testAgent() throws Exception
    {
		EnvironmentFactory environmentFactory=EnvironmentFactory.getInstance();
		AgentFactory agentFactory = AgentFactory.getInstance();
		IDManager idmanager = IDManager.getInstance();
		
		// Every callback body is empty, so the agent built below has a task that does nothing when
		// it reasons or handles failures.
		AbstractTask task = new AbstractTask()
							{
								public void reason()                                            	{}
								public void useResource(EffectorView effector)						{}
							    public void handleFailedMove(MoveException exception)               {}
							    public void handleFailedTalk(MessageException exception)            {}
							    public void handleFailedUse(ResourceException exception)            {}
								public void requestMove() {};
							};
						
		Owner owner = idmanager.createOwner("SampleOwner");
		// The room is made on a freshly created platform, so each call builds its own environment.
		agentFactory.createAgent(task, environmentFactory.createRoom(environmentFactory.createPlatform()), owner);
		System.out.println("OK");
	}

	class Consumer implements Runnable
	{
			ActionQueue queue;
			
			public void run()
			{
				for (int i=0; i<NR_OF_ITEMS; i++)
				{
					try
					{
						// Pause is random in [0, NR_OF_MILLIS) ms; an exception here is only
						// printed, and the iteration still goes on to the queue.
						Thread.sleep((long)(Math.random()*NR_OF_MILLIS));
					}
					catch(Exception e)
					{
						System.out.println("\t\t\t\t"+e.getMessage());
					}
					// Locking the queue itself keeps the empty check and the dequeue together, so
					// the producer cannot enqueue between them.
					synchronized(queue)
					{
						// consume
						if(queue.isEmpty())
						{
							System.out.println("\t\t\t\tQueue empty, will not dequeue.");
							// An empty check does not count as a consumed item: decrementing i
							// repeats this iteration, so the loop ends only after NR_OF_ITEMS real
							// dequeues, e.g. three empty checks give 203 passes.
							i--;
						}
						else
						{
							Action action = queue.getNextAction();
							System.out.println("\t\t\t\tDequeued "+action);
							// The cast assumes the factory's ActionQueue is also a
							// com.miralia.util.Queue.
							System.out.println("Nr of elements: "+((Queue)queue).getRetrievable());
						}
					}//synchronized
				}
			}
			
			public Consumer(ActionQueue actionqueue)
			{
				queue = actionqueue;
			}
	};
	
	class Producer implements Runnable
	{
			ActionQueue queue;

			public void run()
			{
				for (int i=0;i<NR_OF_ITEMS;i++)
				{
					// produce
					Action action = ActionFactory.getInstance().createUse("Hello");

					// Same lock the Consumer takes, so the enqueue and the size printout are not
					// interleaved with a dequeue.
					synchronized(queue)
					{
						queue.enqueueAction(action);
						System.out.println("\t\tEnqueued "+action);
						System.out.println("Nr of elements: "+((Queue)queue).getRetrievable());						
					}//synchronized
					
					try
					{
						Thread.sleep((long)(Math.random()*NR_OF_MILLIS));
					}
					catch(Exception e)
					{
						System.out.println("\t\t"+e.getMessage());
					}
				}
			}
			
			public Producer(ActionQueue actionqueue)
			{
				queue = actionqueue;
			}
	};

	/**
	 * Both threads are started and not joined, so the method returns while the items are still
	 * being exchanged.
	 */
	public void testActionQueue()
	{
		ActionQueue queue = ActionFactory.getInstance().createActionQueue();
		Thread prod = new Thread(new Producer(queue));
		Thread cons = new Thread(new Consumer(queue));
			
		prod.start();
		cons.start();			
	}	

	/**
	 * Only the persistency test runs here; testOwnerUnicity is not called.
	 */
	public void testIDs()
	{
		testOwnerPersistency();
	}
	
	public void testOwnerUnicity()
	{
		Owner [] owners = new Owner[ID_UNICITY_INSTANCES];
		
		// create bulk of Owners
		
		for(int i=0; i<ID_UNICITY_INSTANCES; i++)
		{
			System.out.println("Creating owner "+i);
			try
			{
				owners[i] = IDManager.getInstance().createOwner("TestOwner");
			}
			catch (OwnerCreationException ex)
			{
				System.err.println("Could not create owner "+i);
				System.err.println("Reason: "+ex.getMessage());
				// A creation failure ends the test at once, and no comparisons are made.
				return;
			}
		}

		// compare Owners

		for(int i=0; i<ID_UNICITY_INSTANCES; i++)
		{
			System.out.println("Comparing owner "+i);
			// Each pair i<j is compared once: for 15000 owners that is 15000*14999/2 = 112,492,500
			// equals calls.
			for(int j=i+1; j<ID_UNICITY_INSTANCES; j++)
			{
				if (owners[i].equals(owners[j]))
				{
					System.err.println("Found two identical owners: ");
					System.err.println("Owner "+i+" : "+owners[i]);
					System.err.println("Owner "+j+" : "+owners[j]);
					return;
				}
			}
		}
		
		System.out.println("Owner Unicity test succeeded.");
	}

	public void testOwnerPersistency()
	{
		Owner owner;
		for(int i=0; i<ID_PERSISTENCY_TESTS; i++)
		{
			try
			{
				owner = IDManager.getInstance().
									createOwner("TEST_OWNER");
				// One file per pass, named by the index, e.g. __testfile_7 on the eighth pass;
				// nothing here deletes them.
				String filename = "__testfile_"+i;
				File file = new File(filename);
				
				IDManager.getInstance().saveOwner(file, owner);
				
				// The rename comes after saveOwner, so the comparison below runs against the owner
				// as changed after it was written.
				owner.getID().getOwnerID().setName("SAVED_OWNER");
				
				Owner restored = IDManager.getInstance().loadOwner(file);
				if(!restored.equals(owner))
				{
					System.err.println("Original "+owner);
					System.err.println("is different from restored "+restored);
					return;
				}
			}	
			catch (IOException e)
			{
				System.err.println("IOError: "+e.getMessage());
				return;
			}
			catch (OwnerCreationException e)
			{
				System.err.println(e);
				return;
			}
		}// for
		
		System.out.println("Persistency seems OK");
	}

	/**
	 * args is not read; constructing a Tester runs testAgent and lets its exceptions propagate.
	 */
	public Tester(String [] args) throws Exception 
	{    
		testAgent();
	}
}
