/*
 * Carries an agent's idle-tick timing: when the event was made, how long the agent asked to wait,
 * and how long really passed since the previous tick. reuse refills the same object with fresh
 * times, which lets one instance be handed out again, and it needs the platform permission first.
 */
package com.miralia.agent.schedule.event;

import com.miralia.agent.schedule.CooperativeAgent;

public class IdleEvent extends com.miralia.agent.schedule.DestinedEvent {
    

    long generatedTimeStamp;
    long requestedDelay;
    long realDelay;
        
    public void reuse(long previousTime, long requestedDelay) throws SecurityException {
                
        java.security.AccessController.checkPermission(platformPermission);
        
        calcTimes(previousTime, requestedDelay);
    }
    
    /**
     * realDelay is measured from previousTime to now; previousTime 1000 and now 1250 give a
     * realDelay of 250.
     */
    private void calcTimes(long previousTime, long requestedDelay) {
        generatedTimeStamp = System.currentTimeMillis();
        realDelay = generatedTimeStamp - previousTime;
        this.requestedDelay = requestedDelay;
    }
    
    
    public long getTimeStamp() {
        return generatedTimeStamp;
    }
    
    public long getPreviousTimeStamp() {
        return generatedTimeStamp - realDelay;
    }
    
    public long getRealDelay() {
        return realDelay;
    }

    public long getRequestedDelay() {
        return requestedDelay;
    }
    
    /**
     * Integer percentage by which the real delay exceeds the requested one: requested 200 and real
     * 250 give (50*100)/200 = 25, and a real delay shorter than requested gives a negative value.
     */
    public int getOvertimePct() {
        return (int)((realDelay - requestedDelay)*100/requestedDelay);
    }
        
    /**
     * Creates and stores a string object representing the
     * state of this event.
     *
     * @return String representing this event
     */
    public String toString() {
        return "IdleEvent[requestedDelay=" + 
        getRequestedDelay() + "; " + "realDelay=" + 
        getRealDelay() + "; " +
        "OvertimePct=" + 
        getOvertimePct()
        + "]";
    }
    

    public IdleEvent(CooperativeAgent agent,  long previousTime, long requestedDelay) {
        super(agent);
        
        calcTimes(previousTime, requestedDelay);
    }
    
        
    
    
}
