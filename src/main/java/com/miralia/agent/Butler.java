package com.miralia.agent;

import com.miralia.agent.message.EnlightenMe;
import com.miralia.agent.message.GoAway;
import com.miralia.agent.message.NullMessage;
import com.miralia.agent.message.ResourceKey;
import com.miralia.agent.message.ResourceNotAvailable;
import com.miralia.agent.message.RoomInfo;
import com.miralia.agent.message.WantResourceKey;
import com.miralia.agent.message.YourServant;
import com.miralia.agent.resource.ResourceView;
import com.miralia.util.Log;
import com.miralia.util.LogTopic;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

/**
   A Butler watches over a given Room. It checks in arriving agents by
   sending them a YourServant message and answers EnlightenMe and
   WantResourceKey messages in its own thread.
   */
public class Butler extends AbstractButler
  implements Runnable {

  private static LogTopic debug = Log.topic("Butler");
  private static LogTopic error = Log.topic("Butler ERROR");

  private boolean homeButler = false;

  /** Set when the Butler dies; its message thread then ends. */
  private volatile boolean stopped = false;

  /**
     Methode that is running in an infinite loop and dequeues the
     received messages and processes them.

     This method may NOT be called by any other method in this class
     or method outside it's own class since this would interfere with
     it's own dequeuing actions.
    */
  public void run() {
    // The loop ends when the Butler dies. An interrupted wait is logged and the butler simply
    // waits again.
    while (!stopped) {
      Message message = null;

      try {
	// Blocks until a message arrives. Messages are handled one at a time on the butler's own
	// thread.
	message = getMessageBox().getNextMessageOrWait();
	processMessage(message);
      }
      catch (InterruptedException e) {
	error.println("Dequeuing message interrupted in Butler.run");
      }

      message = null;
    }
  }

  /**
     Dispatches the correct action the received message.

     This method may only be called by the run() method of this class
     in the same thread context as the run method because it's
     functionality is protected by the run() from interfere with other
     threads.
  */
  public void processMessage(Message msg) {
    // Any message type other than EnlightenMe or WantResourceKey is dropped without reply.
    if (msg instanceof EnlightenMe)
      processEnlightenMe((EnlightenMe) msg);
    else if (msg instanceof WantResourceKey)
      processWantResourceKey((WantResourceKey) msg);
  }


  /**
     Method called when the received message is of the type EnlightenMe.
     The method responds to this message by creating a RoomInfo
     message containing the complete set of contents of it's room.

     This method may only be called by processMessage(Message msg)
     in the same thread context as run() method because it's
     functionality is protected by the run() from interfere with other
     threads.
     */
  private void processEnlightenMe(EnlightenMe msg) {
    RoomInfo answer = createRoomInfo();

    answer.setReceiver(msg.getSender());
    // DEBUG
    say(answer.getReceiver().getID().getName() + ": " +
      answer.toString());

    answer.send();
  }

  /**
     Method called when the received message is of the type WantResourceKey.
     The method checks whether it can find the resource named in the
     method in its room and if so returns a ResourceKey containing
     this reference. Otherwise a ResourceNotAvailable message is
     returned.

     This method may only be called by processMessage(Message msg)
     in the same thread context as run() method because it's
     functionality is protected by the run() from interfere with other
     threads.
   */
  private void processWantResourceKey(WantResourceKey msg) {
    String resourcename = msg.getResourceName();
    ResourceView resource = getResource(resourcename);
    Message answer = null;

    // A null resource also covers an entry whose value is not a ResourceView, so both cases answer
    // ResourceNotAvailable.
    if (resource == null) {
      answer = createResourceNotAvailable(resourcename);
    } else {
      answer = createResourceKey(resourcename, resource);
    }

    // Whichever answer was built, it goes back to the sender of the request.
    answer.setReceiver(msg.getSender());
    // DEBUG
    say(answer.getReceiver().getID().getName() + ": " +
      answer.toString());

    answer.send();
  }


  /**
     Creates a YourServant message from this Butler, carrying the
     Location of its room and whether it is a home butler.
  */
  private YourServant createYourServant() {
    // homeButler is passed on unchanged, so the checked-in agent can tell a home room from a
    // visited one.
    return new YourServant(getProxy(), getRoom().getLocation(), homeButler);
  }


  private RoomInfo createRoomInfo() {
    return new RoomInfo(getProxy(),
			acquireFacentDictionary(),
			acquireResourceList());
  }

  /**
     Creates a GoAway message from this Butler.
  */
  private GoAway createGoAway() {
    return new GoAway(getProxy());
  }

  /**
     Creates a ResourceKey message from this Butler for the given resource.
   */
  private ResourceKey createResourceKey(String resourcename,
					ResourceView resource) {
    return new ResourceKey(getProxy(), resourcename, resource);
  }


  /**
     Creates a ResourceNotAvailable message from this Butler for the
     given resource name.
   */
  private ResourceNotAvailable createResourceNotAvailable(String resourcename)
  {
    return new ResourceNotAvailable(getProxy(), resourcename);
  }


  private Dictionary acquireFacentDictionary() {
    return getRoom().getFacents();
  }

  /**
     Helper method that fill the an array of Strings representing the
     names of the resources available in the room of this Butler.

     @return an array containing a list of Strings representing resource
     names.
   */
  private String[] acquireResourceList() {
    Vector list = new Vector();

    // All resource keys must be Strings; any other key type makes the cast below throw
    // ClassCastException.
    Enumeration keys = getRoom().getResources().keys();

    while (keys.hasMoreElements())
      list.addElement((String)keys.nextElement());

    // A room without resources gives a zero-length array, not null.
    String[] answer = new String[list.size()];
    list.copyInto(answer);

    return answer;
  }


  /**
     Helper method that looks up the complete reference for a resource
     with name resourcename in this Butlers' room and returns it.
     If no such resource is found, the method returns null.
     */
  private ResourceView getResource(String resourcename) {
    // Casting null succeeds, so an unknown name returns null. A value of another type also ends as
    // null via the catch.
    Object obj = getRoom().getResources().get(resourcename);
    ResourceView answer = null;

    try {
      answer = (ResourceView)obj;
    }
    catch(ClassCastException cce) {
      answer = null;
    }
    catch(NullPointerException npe) {
      answer = null;
    }

    return answer;
  }


  /**
     Checks in an arriving agent by sending a YourServant message to
     its proxy.
  */
  public void checkIn(MessageReceiver proxy) {
    // checkIn runs on whatever thread delivered agentArrived, not on the butler's message thread.
    YourServant servantMessage =
      createYourServant();

    servantMessage.setReceiver(proxy);

    // DEBUG
    say(servantMessage.getReceiver().getID().getName() +
      ": " + servantMessage.toString());

    servantMessage.send();
  }

  /**
     Ends the message thread, for instance when the room shuts down.
  */
  public void doBeforeDying() {
    stopped = true;
    // Wakes the thread from its wait; the message itself is dropped.
    receive(new NullMessage(getProxy()));
  }

  public Butler(AgentID agentID, RoomView room, boolean homeButler) {
    super(agentID,room);

    this.homeButler = homeButler;
    // Every Butler starts its own message thread when it is constructed. That thread ends when
    // the Butler dies and inherits daemon status from the creating thread.
    Thread butlerThread = new Thread(this);
    butlerThread.setName("Butler");
    butlerThread.start();
  }
}
