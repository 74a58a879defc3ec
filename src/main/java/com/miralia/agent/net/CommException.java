package com.miralia.agent.net;

import java.io.IOException;

/**
  * An Exception of this type is thrown whenever there is anything
  * of the Communication layer which goes wrong.
  */
public class CommException extends IOException {
	private Throwable cause = null;
    /**
     * Returns the root cause of this exception, or <code>null</code>
     * if the root cause is unknown.
     *
     * @return the root cause of this exception.
     */
    public Throwable getRootCause()
    {
    	return cause;
    }

    /**
     * The default constructor. Will build a new <code>CommException</code>
     * object with an unknown root cause.
     */
    public CommException()
    {
    	super();
    }

    /**
     * Builds a new <code>CommException</code> with a specific
     * detail message.
     *
     * @param s the detail message of this exception.
     */
    public CommException(String s)
    {
    	super(s);
    }

    /**
     * Builds a new <code>CommException</code> with a specific
     * exception making cause of this exception.
     *
     * @param t the exception making cause of this exception.
     */
    public CommException(Throwable t)
    {
    	this(t.toString());
        cause = t;
    }

    /**
     * Builds a new <code>CommException</code> with a specific
     * detail message and root cause.
     *
     * @param s the detail message.
     * @param t the exception making cause of this exception.
     */
    public CommException(String s, Throwable t)
    {
    	this(s);
        cause = t;
    }
 }
