package com.miralia.agent;

import com.miralia.agent.event.AgentEvent;
import com.miralia.agent.event.AgentEventSource;
import com.miralia.agent.event.AgentListener;
import com.miralia.agent.event.RoomEvent;
import com.miralia.agent.event.RoomListener;
import com.miralia.agent.event.SpeechEvent;
import com.miralia.agent.event.SpeechEventSource;
import com.miralia.agent.event.SpeechListener;
import com.miralia.agent.message.Inbox;
import com.miralia.util.EventDispatcher;
import com.miralia.util.ExtEventObject;
import com.miralia.util.Log;
import com.miralia.util.LogTopic;

/*
   A Facent is an agent that cannot change location. It listens to
   room events of its room and fires speech and agent events.
   */

abstract public class Facent 
   implements Cloneable, SocialAgent, RoomListener, SpeechEventSource, AgentEventSource {

  LogTopic debug = Log.topic("Facent");

  private AgentID agentID;        // Facent identifier
  private transient MessageReceiver proxy; // Facent Proxy
  private transient Inbox messageBox = new Inbox();

  /**
     Current Room.
   */
  private transient RoomView room;

  // The eventDispatcher is transient since several
  // objects listening to these event won't be
  // serializable.
  private transient EventDispatcher  eventDispatcher = new EventDispatcher();

  /**
     Returns a duplicate of this Facent.
     @see Object#clone()
   */
  public Object clone() throws CloneNotSupportedException {
    // The clone gets its own AgentID copy, which shares the IDnumber, its own proxy, a new Inbox
    // and no listeners. Other fields are copied by reference.
    Facent newAgent = (Facent)super.clone();

    newAgent.agentID = (AgentID)agentID.clone();
    newAgent.proxy = new MessageProxy(newAgent);
    newAgent.eventDispatcher = new EventDispatcher();
    newAgent.messageBox = new Inbox();

    return newAgent;
  }

  /**
     The method to call after the default constructor has been called
     and before an attempt to move is made.
  */
  public void initializeAfterCreation(RoomView room) {
    // Replacing the inbox means messages received earlier can no longer be reached through
    // getMessageBox.
    this.room = room;

    // MUST be called AFTER standard constructor has been called
    messageBox = new Inbox();
  }

  /**
     After deserialization all transient objects will be null.
     Recreation of these objects takes place in this method. 
     No references to the nonserializable activation environment 
     are created.
  */
  public void initializeAfterSerialization(RoomView room) {
    this.room = room; 

    // proxy, eventDispatcher and messageBox are transient, so all three are rebuilt here.
    // Listeners registered before serialization are not restored.
    proxy = new MessageProxy(this);

    // not (capable) of being serialized. Must be recreated.
    eventDispatcher = new EventDispatcher();

    messageBox = new Inbox();
  }


  /**
     Returns a String that represents the name of the Facent.
   */
  public String toString() {
    return new StringBuffer().
      append("Facent:             ").append(getName()).
      toString();
  }

  /**
     Sets up the Id. This should only be called when the agent is
     created on a new agentplatform, not when you arrive on an
     agentplatform with a mobile agent.
  */
  public final void setAgentID(AgentID agentID) {
    // Only a call made while the field is still null has an effect; later calls are silently
    // ignored. The constructor already sets the ID.
    if (this.agentID == null)
      this.agentID = agentID;
  }

  public final void die() {
    // void for facents.
  }

  public final String getName() {
    // Throws NullPointerException while no AgentID is set.
    return agentID.getName();
  }

  public final MessageReceiver getProxy() {
    return proxy;
  }

  public final RoomView getRoom() {
    return room;
  }

  public final Identity getID() {
    return getAgentID();
  }

  // From Individual
  public final AgentID getAgentID() {
    return agentID;
  }

  // from Individual
  public final OwnerID getOwnerID() {
    return getAgentID().getOwnerID();
  }

  /**
    Returns the current time according to the agent system.
   */
  public final long getTime() {
    return System.currentTimeMillis();
  }

  public final Location getLocation() {
    return getRoom().getLocation();
  }

  public void agentArrived(RoomEvent event) {
    // Nothing special to do.
    // Butlers will take care of meeting and greeting.
    // If THIS Facent wants to do something specific,
    //  it can do it here.
  }

  public void agentDeparted(RoomEvent event) {
    // Nothing special to do.
    // If THIS Facent wants to do something specific,
    //  it can do it here.
  }

  public void agentNotification(RoomEvent event) {
    // Nothing special to do.
    // If THIS Facent wants to do something specific,
    //  it can do it here.
  }


  protected void say(String message) {
    SpeechEvent event = new SpeechEvent(this,
				        SpeechEvent.MESSAGE,
				        message);
    fireEvent(event);
  }


 /**
  * Dispatch failures are logged and swallowed, so firing an event never throws to the caller.
  */
 protected final void fireEvent(ExtEventObject event) {
    try {
      eventDispatcher.fireExtEvent(event);
    }
    catch (Exception e) {
      Log.println("fire event exception in Facent: " +
        e.toString() );
    }
  }


  /**
     public version of default fireEvent
   */
  public final void fireAgentEvent(AgentEvent event) {
    fireEvent(event);
  }


  public final void addSpeechListener(SpeechListener listener) {
    // A transient field initializer does not run on deserialization, so the dispatcher may be null
    // here and is created on demand.
    if (eventDispatcher == null) {
        this.eventDispatcher = new EventDispatcher();
    }
    eventDispatcher.addListener(listener);
  }


  public final void addAgentListener(AgentListener listener) {
    if (eventDispatcher == null) {
        this.eventDispatcher = new EventDispatcher();
    }
    eventDispatcher.addListener(listener);
  }


  public final void removeAgentListener(AgentListener listener) {
    // Removing a listener before any dispatcher exists is a no-op.
    if (eventDispatcher != null) {
      eventDispatcher.removeListener(listener);
    }
  }


  /**
    Removes a Speech Listener
    */
  public final void removeSpeechListener(SpeechListener listener) {
    if (eventDispatcher != null) {
      eventDispatcher.removeListener(listener);
    }
  }


  /**
     Returns true as long as and only while this
     Agent exists.
     */
  public final boolean isValid() {
    return true;
  }


  /**
     @see Individual#receive(Message)
     */
  public void receive(Message msg) {
      try {
	  // An interruption is only logged, and the sender is not told.
	  messageBox.receive(msg);
      } catch (InterruptedException e) {
	  debug.println("Receiving message was interrupted in Facent.receive()");
      }
  }

  public Inbox getMessageBox() {
      return messageBox;
  }


  /**
     Empty method which can be overridden to implement special behaviour
     just before this agent dies.
   */
  public void doBeforeDying() {
  }

  public Facent(AgentID agentID, RoomView room) {
    this.agentID = agentID;
    this.room = room;

    // The proxy is created only here, in clone and in initializeAfterSerialization, always
    // pointing at this instance.
    proxy = new MessageProxy(this);
  }
}
