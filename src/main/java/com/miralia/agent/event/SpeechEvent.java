package com.miralia.agent.event;

/**
 The asynchronous agent-environment event.
  This events are used to transport string messages.
*/
public class SpeechEvent extends AgentEnvironmentEvent {
  //////////////////////////////////////////////////
  // Constants
  //////////////////////////////////////////////////
  /** Lowest ID used to indicate a valid id for this event class. */
  public static final int FIRST = 500;
  /**
   * Equal to SPEECH_MESSAGE (500). FIRST and LAST are both 500, so this is the only accepted id.
   */
  public static final int MESSAGE = 500;

  /** Highest ID used to indicate a valid id for this event class. */
  public static final int LAST = 500;

  //////////////////////////////////////////////////
  // Instance variables
  //////////////////////////////////////////////////
  /** The message that was spoken. */
  String theMessage;

  //////////////////////////////////////////////////
  // API to the delegation framework
  //////////////////////////////////////////////////
  public Class getListenerInterface() {
    return SpeechListener.class;
  }

  /*
  Map: eventId -> method name
*/
  public String getMethodName() {
    switch (id) {
      // Must match SpeechListener.messageSpoken exactly.
      case MESSAGE:
        return "messageSpoken";
      default:
        throw new IllegalStateException();
    }
  }

  //////////////////////////////////////////////////
  // Retrieval methods
  //////////////////////////////////////////////////

  /** Return the message. */
  public String getMessage() {
    return theMessage;
  }

  //////////////////////////////////////////////////
  // Constructors
  //////////////////////////////////////////////////

  /** Constructor. */
  public SpeechEvent(Object theSource, int id, String theMessage) {
    super(theSource, id);
    // Any id other than 500 throws. The message is not checked and may be null or empty.
    if (!((id >= FIRST) && (id <= LAST))) {
      throw new IllegalArgumentException("id");
    }
    this.theMessage = theMessage;
  }

}
