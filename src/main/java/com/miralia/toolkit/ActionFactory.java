package com.miralia.toolkit;

import com.miralia.agent.Location;
import com.miralia.agent.Message;

import java.io.Serializable;

/**
 * Factoring of all operations connected to the lifecycle of an action
 */
public class ActionFactory implements Serializable {

    // the class is a Singleton
    protected static ActionFactory instance = null;
    /**
     * Created lazily on first use; a subclass may assign instance before that first call to supply
     * its own factory.
     */
    public static ActionFactory getInstance() {
        if (instance == null) {
            instance = new ActionFactory();
        }
        return instance;
    }

    ///////////////////////////////////////////////////
    // Action creation factory methods
    ///////////////////////////////////////////////////

    // create a MoveTo object for the given location
    public Action createMoveTo(Location l) {
        return new MoveTo(l);
    }

    public Action createMoveHome() {
        return new MoveHome();
    }

    public Action createMoveNext() {
        return new MoveNext();
    }

    public Action createSay(Message m) {
        return new Say(m);
    }

    public Action createUse(String name) {
        return new Use(name);
    }

    public ActionQueue createActionQueue() {
        // Each call returns a new, empty queue, so agents never share one.
        return new ActionQueueImpl();
    }

    public Action createDie() {
        return new Die();
    }

    public Action createSleep(long millisecs) {
        return new Sleep(millisecs);
    }




    /**
     * Protected so that only getInstance or subclasses create factories.
     */
    protected ActionFactory() {

    }

}
