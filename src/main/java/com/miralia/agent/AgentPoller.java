package com.miralia.agent;

import com.miralia.util.LogTopic;
import com.miralia.util.ThreadPool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.Timer;

/**
   The AgentPoller class is responsible for polling an agentplatform on
   a different host for new agents to come.  Different users with
   different rooms and freezingrooms can of course all have their own
   instance of this class.
   */
public class AgentPoller
  implements ActionListener{

  private static LogTopic debug = new LogTopic("AgentPoller");

  /**
   Default interval (in minutes) between the polls.
  */
  public static final int DEFAULT_INTERVAL = 5;

  /**
   The default host to poll.
  */
  protected static String defaultFreezinghost  = null;

  /**
   Maps each Owner to its AgentPoller.
  */
  protected static Map owner2instance = new Hashtable();

  /**
   The room in which agents will arrive.
  */
  protected Room room = null;

  /**
   The owner object which needs the polling.
  */
  protected Owner owner = null;

  /**
   The period between our polling action
  */
  protected int interval = DEFAULT_INTERVAL;

  /**
   The actual host that needs to be polled.
  */
  protected String freezinghost;

  /**
   This is the Location of the agent platform where the loaned
   FreezingRoom for the Owner is located.
  */
  protected Location freezingroom;

  /**
   The timer used to perform the polling.
  */
  protected Timer timer = null;

  /**
   Returns the one and only AgentPoller object for this owner.

   @exception IllegalStateException Thrown when the AgentPoller was not yet
   initialized.
   */
  public static AgentPoller getInstance(Owner owner, Room room)
    throws IllegalStateException{
    // check the database for an instance of the Owner,
    // if it does not fail return that value otherwise
    // create a new AgentPoller and add it to the database.
    AgentPoller ret;
    // Hashtable.get throws NullPointerException for a null owner.
    Object obj = owner2instance.get(owner);
    try{
      // If a non-AgentPoller value is stored under this owner, it is replaced by a new instance
      // instead of failing. Every call also replaces the room, so the latest caller's room
      // receives agents.
      ret = (AgentPoller)obj;
    if(ret==null)
      ret =  createInstance(owner);
    }catch(ClassCastException cce){
      ret = createInstance(owner);
    }
    //Set the correct room for this AgentPoller
    ret.setRoom(room);
    return ret;

  }

  /**
     Create a new AgentPoller instance for this Owner.
   */
  protected static AgentPoller createInstance(Owner owner)
    throws IllegalStateException{
    // When no default host is set, the constructor throws before put, so nothing is registered for
    // this owner.
    AgentPoller ap = new AgentPoller(owner);
    owner2instance.put(owner,ap);
    return ap;
  }

  /**
   You use this method to set defaults for this class.
   @param hostname the hostname that needs to be polled.
   */
  public static void setDefaultFreezinghost(String hostname){
    if(hostname == null)
      throw new NullPointerException("hostname was null");
    defaultFreezinghost = hostname;
  }

  /**
   Perform a poll action immediately: agents waiting in the freezingroom
   are retrieved into the room. Nothing happens while no room is set.
   */
  public synchronized void poll() throws IOException{
    // Without a room, a poll does nothing and throws nothing.
    if (room != null) {
      try {
	try {
	  // Retrieval runs with this class's own permissions rather than those of the code that
	  // triggered the poll.
	  AccessController.doPrivileged(new PrivilegedExceptionAction() {

	    public Object run() throws Exception {
	      room.getPlatform().retrieveAgents(freezingroom,
						owner,
						room);
	      return null;
	    }

	  });
	} catch (PrivilegedActionException pae) {
	  // Unwrapping the checked exception sends an IOException to the log-and-rethrow branch and
	  // drops every other checked exception.
	  throw pae.getException();
	}
      } catch(IOException ioe) {
	debug.println("Error while polling freezingroom: " + freezingroom);
	throw ioe; // rethrow exception
      } catch (RuntimeException re) {
	throw re;
      } catch (Exception e) { // other checked exceptions are ignored
      }
    }
  }

  /**
     This method starts a poll, but doesn't throw exceptions. Instead
     the stacktrace is printed to System.err.
  */
  protected synchronized void pollRobust() {
    // poll is also synchronized on this object, and the monitor is re-entered. Only one poll runs
    // per instance at a time.
    try{
      poll();
    }catch(IOException ioe){
      System.err.println("In AgentPoller:");
      System.err.println(ioe);
      ioe.printStackTrace();
    }
  }

  /**
   Sets the interval at which this AgentPoller will be polling.
   */
  public void setInterval(int interval){
    // Zero or negative intervals fall back to the 5 minute default.
    if(interval <= 0)
      this.interval = DEFAULT_INTERVAL;
    else
      this.interval = interval;
    // The delay is in milliseconds, for example 5 minutes gives 300000.
    timer.setDelay(minutesToMillis(this.interval));
  }

  /**
   Returns the current interval.
   */
  public int getInterval(){
    return interval;
  }

  /**
   Set the room in which new agents will appear.
   */
  public void setRoom(Room room){
    this.room = room;
  }

  /**
   Returns the current room.
   */
  public Room getRoom(){
    return room;
  }

  /**
   Stops the polling, notice that stopping in the middle of a polling
   operation may have unexpected results. Restarting can be done by
   using restart().
   */
  public void stop(){
    synchronized(timer){
      timer.stop();
    }
  }

  /**
   Restarts the polling.
   */
  public void restart(){
    synchronized(timer){
      // A timer that is already running keeps its schedule. restart uses the initial delay of
      // zero, so a stopped poller polls at once.
      if(!timer.isRunning())
	timer.restart();
    }
  }

  /**
   Sets the freezingroom that will be polled.
   */
  public void setFreezinghost(String hostname)
    throws NullPointerException{
    if (hostname == null)
      throw new NullPointerException("hostname was null");
    freezinghost = hostname;
    freezingroom = FreezingRoom.getLocationOn(freezinghost);
  }

  /**
   Returns the current used freezinghost.
   */
  public String getFreezinghost(){
    return freezinghost;
  }

  /**
     Implementation of the ActionListener, this schedules the poll on
     the ThreadPool.
   */
  public void actionPerformed(ActionEvent e){
    // A Swing Timer fires on the event dispatch thread. The poll is handed to the ThreadPool so
    // network work does not block the UI.
    if(e.getSource() == timer)
      ThreadPool.getInstance().schedule(new Runnable(){
	public void run(){
	  pollRobust();
	}//run
      });
  }//actionPerformed

  /**
     Convenience method, converts minutes to milliseconds.
   */
  final protected int minutesToMillis(int minutes){
    // The result is an int, so anything above 35791 minutes overflows.
    return minutes * 60 * 1000;
  }

  /**
     Constructs a new room polling AgentPoller. This method is
     protected and should never be called directly.
   */
  protected AgentPoller(Owner owner) throws IllegalStateException{
    this.owner = owner;
    try{
    // A null default host is turned into IllegalStateException.
    setFreezinghost(defaultFreezinghost);
    }catch(NullPointerException npe){
      // thrown when defaultFreezinghost = null
      throw new IllegalStateException(
        "setDefaultFreezinghost was not yet called successfully");
    }
    // The timer is created stopped. Polling begins only after restart(), and the first poll then
    // runs with no delay.
    timer = new Timer(minutesToMillis(interval),this);
    timer.setInitialDelay(0);
  }

}//AgentPoller
