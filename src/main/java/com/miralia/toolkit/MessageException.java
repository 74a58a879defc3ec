package com.miralia.toolkit;

/**
 * The base class for exceptions relating to Agent messages.
 */
public abstract class MessageException extends Exception
{
}
