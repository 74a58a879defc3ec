package com.miralia.agent.message;

/**
 * < p > Title: MessageNotSentException < / p >
 * < p > Description: Signals that the receiver for a message could not
 * be reached. < / p >
 */
public class MessageNotSentException extends Exception
{
}
