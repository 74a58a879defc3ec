package com.miralia.agent.net;

/**
 * This class is intended to be the superclass of containers that manage
 * a fixed number of resources, each of which is either busy or idle.
 */

public abstract class GenericResourceContainer {
    /**
     * resources[i] and resourceBusy[i] describe the same slot, and both arrays have
     * numberOfResources entries.
     */
    protected int numberOfResources;
    protected Object[] resources;
    protected boolean[] resourceBusy;

    /**
     * Set a resource to busy.
     * It is an illegal operation to set a resource busy if it
     * is currently already busy
     */
    public synchronized void setBusy(Object resource) {
        for (int i=0; i<numberOfResources; i++) {
            // Slots are matched by identity, so the argument must be the exact object stored in
            // the container.
            if (resource == resources[i]) {
                if (resourceBusy[i]) {
                    throw new IllegalStateException("Cannot set a busy resource to busy");
                }
                resourceBusy[i] = true;
                return;
            }
        }
        throw new IllegalArgumentException("Resource "+resource+" is not in the container");
    }

    /**
     * Return the n'th resource in this container.
     */
    public Object getResource(int n) {
        // Not synchronized and ignores the busy flag; n must be between 0 and size-1.
        return resources[n];
    }

    /**
     * Set a resource to idle.
     * Only busy resources can be set to idle.
     */
    public synchronized void setIdle(Object resource) {
        for (int i=0; i<numberOfResources; i++) {
            if (resource == resources[i]) {
                if (!resourceBusy[i]) {
                    throw new IllegalStateException("Cannot set an idle resource to idle");
                }
                resourceBusy[i] = false;
                return;
            }
        }
        throw new IllegalArgumentException("Resource "+resource+" is not in the container");
    }

    /**
     * Find an idle resource, set it to busy and return the resource object.
     * null is returned if no resource is available.
     */
    public synchronized Object lockIdleResource() {
        // The first idle slot in index order wins, so low indexes are reused first.
        for (int i=0; i<numberOfResources; i++) {
            if (!resourceBusy[i]) {
                resourceBusy[i] = true;
                return resources[i];
            }
        }
        return null;
    }

    /** Constructor.
     * The constructor of this generic resourcecontainer instantiates an array
     * with m free similar recources
     * @param size the maximum number of instatiations of the resource in
     * its container.
     */
    public GenericResourceContainer(int size) {
        // All slots start idle and null. Until a subclass fills them, lockIdleResource returns
        // null, the same as when nothing is free.
        this.resources = new Object[size];
        this.resourceBusy = new boolean[size];
        this.numberOfResources = size;

    }
}
