package com.miralia.agent.schedule;

import com.miralia.agent.schedule.event.IdleEvent;

/**
 * Keeps one idle-event record per agent in a growable array, used in slots 0 to queueUsed-1 and
 * scanned round-robin from queuePointer.
 */
public class IdleEventManager {
    
    
    /**
     * Equality and hash use the agent's identity only, so two records for the same agent count as
     * equal.
     */
    static class IdleEventRecord {
        CooperativeAgent agent;
        IdleEvent event;
        long previousTime = 0;
        long requestedDelay;
        
        public boolean equals(Object other) {
            if(other == null || other.getClass() != this.getClass())
                return false;
            
            return ((IdleEventRecord)other).agent == agent ;
        }
        
        public int hashCode() {
            return agent.hashCode();
        }
        
        IdleEventRecord(CooperativeAgent agent, long requestedDelay) {
            this.agent = agent;
            this.requestedDelay = requestedDelay;

            // Starting previousTime at registration makes the first event's realDelay count from
            // when the agent was added.
            this.previousTime = System.currentTimeMillis();
            this.event = new IdleEvent(agent, previousTime, requestedDelay);
        }
    }
    
    
    protected final static int SQUEUE_INI = 50;
    protected final static float SQUEUE_GFACT = 1.7f;
        
    /**
     * Only slots below queueUsed are read; slots at or past it are never looked at.
     */
    IdleEventManager.IdleEventRecord[] idleEventRequestersQueue = new IdleEventRecord[SQUEUE_INI];
    int queueUsed = 0;
    int queuePointer = 0;
    
    private int getIndexInQueue(CooperativeAgent agent) {
        for(int i  = 0; i  < queueUsed ; i ++) {
            if(idleEventRequestersQueue[i].agent == agent) {
                return i;
            }

        }
            
        return -1;
    }
    
    private void growQueue() {
        // With the initial 50 slots this gives 85. The increment below covers truncation returning
        // the same size, for example a length of 1 times 1.7 truncating to 1.
        int newsize = (int)(idleEventRequestersQueue.length * SQUEUE_GFACT);
        
        if(newsize == idleEventRequestersQueue.length)
            newsize++;
        IdleEventRecord[] newQueue = new IdleEventRecord[newsize];
        System.arraycopy(idleEventRequestersQueue, 0, newQueue, 0, idleEventRequestersQueue.length);
        idleEventRequestersQueue = newQueue;
    }
    
    public synchronized void addIdleEventRequester(CooperativeAgent agent, long requestedDelay) {
        // Adding an agent again only updates its delay; its previousTime and queue position stay
        // as they are.
        int queueIndex = getIndexInQueue(agent);
        if(queueIndex != -1) {
            idleEventRequestersQueue[queueIndex].requestedDelay = requestedDelay;
            return;
        }
        
        IdleEventRecord rec = new IdleEventRecord(agent, requestedDelay);
        
        if(queueUsed == idleEventRequestersQueue.length) {
            growQueue();
        }
        
        idleEventRequestersQueue[queueUsed++] = rec;
    }
    
    
    /**
     * Scans at most one full lap from queuePointer. It skips records whose previousTime +
     * requestedDelay is still ahead of now and returns the first one that is not. The pointer stays
     * on the returned record. Returns null after a full lap, or at once when there are no records.
     */
    private synchronized IdleEventRecord nextIdleEventReceiverRecord() {
        IdleEventRecord candidate = null;
        if(queueUsed == 0)
            return null;
        int oldpointer = queuePointer;
        long now = System.currentTimeMillis();
        do {
            //loop through receivers until one has to be called
            candidate = idleEventRequestersQueue[queuePointer];

            if(candidate.previousTime + candidate.requestedDelay > now) {
                //we don't have to call this agent
                queuePointer++;
                if(queuePointer >= queueUsed)
                    queuePointer = 0;
            } else {
                //we do have to call this agent
                return candidate;
            }
        } while(queuePointer != oldpointer);
        
        return null;
            
    }
    
    /**
     * The same IdleEvent object is reused for every delivery to an agent. Storing its new time
     * stamp as previousTime makes the next realDelay count from this delivery.
     */
    public IdleEvent nextIdleEvent() {
        IdleEventRecord r = nextIdleEventReceiverRecord();
        if(r == null)
            return null;
        IdleEvent e = r.event;
        
        e.reuse(r.previousTime, r.requestedDelay);
        
        r.previousTime = e.getTimeStamp();
        
        return e;
    }
    
    public synchronized void removeIdleEventRequester(CooperativeAgent agent) {
        int index = getIndexInQueue(agent);
        if(index == -1)
            return;//not in queue
        
        // Removing an entry before the pointer shifts the later entries down one slot, so the
        // pointer moves with them and stays on the same record. Removing the last entry while the
        // pointer is on it sends the pointer back to the first.
        if(index < queuePointer)
            queuePointer--;
        
        if(index == queueUsed - 1) {
            //last element
            queueUsed--;
            if(queuePointer >= queueUsed)
                queuePointer = 0;
            return;
        } else {
            //must shift the rest
            System.arraycopy(idleEventRequestersQueue, index + 1, idleEventRequestersQueue, index, queueUsed - index - 1);
            queueUsed--;
        }
    }
    
    
    
    
}
