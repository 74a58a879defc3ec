package com.miralia.agent.message;

import com.miralia.agent.MessageIdentifier;

/**
 * Each message class returns one of these from getIdentifier. NullMessage and ObjectMessage
 * implement this interface so they can use the constants without qualifying them.
 */
public interface AgentMessageIdentifiers
{
    
    /** 
     * Special identifier indicating that no message was received.
     */
    public static final MessageIdentifier NO_MESSAGE = MessageIdentifier.getNewInstance("No message");
    
    public static final MessageIdentifier REASON_ABOUT_MESSAGE = MessageIdentifier.getNewInstance("Reasoning...");
        
    /* The Agent Messages */
    public static final MessageIdentifier YOUR_SERVANT  = MessageIdentifier.getNewInstance("YourServant");
    /**
     * YourServant, EnlightenMe, RoomInfo and GoAway are EnterRoomMessage subclasses. No and End
     * extend AbstractMessage directly.
     */
    public static final MessageIdentifier ENLIGHTEN_ME  = MessageIdentifier.getNewInstance("EnlightenMe");
    public static final MessageIdentifier ROOM_INFO     = MessageIdentifier.getNewInstance("RoomInfo");
    public static final MessageIdentifier GO_AWAY       = MessageIdentifier.getNewInstance("GoAway");
    public static final MessageIdentifier MY_PROFILE    = MessageIdentifier.getNewInstance("MyProfile");
    public static final MessageIdentifier NO            = MessageIdentifier.getNewInstance("No");
    public static final MessageIdentifier END           = MessageIdentifier.getNewInstance("End");
    
        
    /**
     * These four are returned by the RequestResourceMessage subclasses of the same names.
     */
    public static final MessageIdentifier WANT_RESOURCE_KEY     = MessageIdentifier.getNewInstance("WantResourceKey");
    public static final MessageIdentifier RESOURCE_NOT_AVAILABLE= MessageIdentifier.getNewInstance("ResourceNotAvailable");
    public static final MessageIdentifier RESOURCE_BUSY         = MessageIdentifier.getNewInstance("ResourceBusy");
    public static final MessageIdentifier RESOURCE_KEY          = MessageIdentifier.getNewInstance("ResourceKey");

    public static final MessageIdentifier TIMEOUT_MESSAGE       = MessageIdentifier.getNewInstance("TimeOutMessage");
    
    /** General message to be used to send objects, without the need for
    a new message definition */
    public static final MessageIdentifier OBJECT_MESSAGE = MessageIdentifier.getNewInstance("ObjectMessage");

    
}
