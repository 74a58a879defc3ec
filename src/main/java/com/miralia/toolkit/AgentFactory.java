package com.miralia.toolkit;

import com.miralia.agent.AgentID;
import com.miralia.agent.Owner;
import com.miralia.agent.OwnerID;
import com.miralia.agent.Room;
import com.miralia.agent.resource.AgentCloner;
import com.miralia.agent.resource.AgentCreator;

/**
 * Factoring of all operations connected to the lifecycle of an agent
 */
public class AgentFactory {

    // class attributes:
    public static final String DEFAULT_AGENT_NAME = "AutonomousAgent";
    public static final String VERSION = "Toolkit v1";

    // singleton instance
    protected static AgentFactory instance = null;

    // use a getInstance instead of exposing the constructor
    public static AgentFactory getInstance() {
        // Created lazily on first use; the protected constructor keeps other code from making more
        // factories.
        if (instance == null) {
            instance = new AgentFactory();
        }
        return instance;
    }

    /**
     * this method creates an autonomous agent providing
     * the name of the agent class,
     * a task,
     * the room which will be initially hosting the agent
     * @param agentName the name of the agent class
     * @param t the task
     * @param r the initial room
     * @param o the owner
     * @return the new agent
     */ 
    public AutonomousAgent createAgent(String agentName,
            Task t,
            Room r, 
            Owner o) throws ClassNotFoundException {

        // Every agent built here gets DEFAULT_AGENT_NAME and VERSION; only the owner ID differs
        // between agents.
        AgentID agentID = createID(o);

        // The class is loaded through the toolkit's agent class loader, not the caller's.
        AgentCreator creator = new AgentCreator("Creator", r);
        ClassLoader cl = ClassloaderManager.getInstance().getAgentloader();
        System.out.println("OK");
        // lifetime is -1
        AutonomousAgentImpl agent;
        try { 
            // The Class array must match the agent's (AgentID, Long, Task) constructor exactly, so
            // the lifetime is passed as a boxed Long and described by Long, not by the primitive
            // long.
            agent = (AutonomousAgentImpl)creator.createAgent(cl,
                    agentName,
                    new Object[] {agentID, new Long(-1), t},
                    new Class[] {
                        AgentID.class,
                            Long.class, 
                            Task.class 
                    });     
        }
        catch (ClassCastException ex) {
            // A named class that does not extend AutonomousAgentImpl ends here; the caller then
            // gets null, not an exception.
            System.err.println("Impossible! I cannot cast the agent to an AutonomousAgentImp");
            ex.printStackTrace(System.err);
            return null;
        }
        catch (InstantiationException ex) {
            // Instantiation failures also produce null, so callers must check the result.
            System.err.println("Impossible!");
            ex.printStackTrace(System.err);
            return null;
        }
        // update task with knowledge
        // create agent knowledge
        t.setAgentKnowledge(new AgentKnowledgeImpl(agent));
        // done
        return agent;
    }

    /**
     * this method creates an autonomous agent providing
     * a task,
     * the room which will be initially hosting the agent
     * @param t the task
     * @param r the initial room
     * @param o the owner
     * @return the new agent
     */ 
    public AutonomousAgent createAgent(Task t,
            Room r, 
            Owner o) throws ClassNotFoundException {

        AgentID agentID = createID(o);

        AgentCreator creator = new AgentCreator("Creator", r);
        ClassLoader cl = ClassloaderManager.getInstance().getAgentloader();
        System.out.println("OK");
        // lifetime is -1
        try {
            // Unlike the named-class variant, the task is not given new knowledge here; the
            // agent's constructor has already set it.
            return (AutonomousAgentImpl)creator.createAgent(cl,
                    "com.miralia.toolkit.AutonomousAgentImpl",
                    new Object[] {agentID, new Long(-1), t},
                    new Class[] {
                        AgentID.class,
                            Long.class, 
                            Task.class 
                    });     
        }
        catch (ClassCastException ex) {
            System.err.println("Impossible!");
            ex.printStackTrace(System.err);
            return null;
        }
        catch (InstantiationException ex) {
            System.err.println("Impossible!");
            ex.printStackTrace(System.err);
            return null;
        }
    }


    /**
     * this method clones an autonomous agent
     * providing an original 
     * the room which will be initially hosting the agent
     * @param original the agent to be cloned
     * @param r the initial room
     * @return the new agent
     */ 
    public AutonomousAgent cloneAgent(AutonomousAgent original,
            Room r) throws CloneNotSupportedException {

        AgentCloner cloner = new AgentCloner("Cloner", r);
        // Only AutonomousAgentImpl instances can be cloned here; any other AutonomousAgent throws
        // ClassCastException.
        return (AutonomousAgent)cloner.cloneAgent((AutonomousAgentImpl)original);
    }



    //// UTILITY METHODS
    protected AgentID createID(Owner o) {
        String name = DEFAULT_AGENT_NAME;
        String version = VERSION;
        // The owner must not be null, since its ID is read here.
        OwnerID ownerId = o.getOwnerID();
        return new AgentID(name, ownerId, version);
    }

    //// CONSTRUCTOR

    protected AgentFactory() {}

}
