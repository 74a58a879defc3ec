package com.miralia.toolkit;

/**
 * Thrown when an Owner could not be created.
 */
public class OwnerCreationException extends Exception 
    {
    /**
     * getCause is overridden to return this field; the Throwable cause itself is never set.
     */
    protected Throwable cause = null;
    
    public Throwable getCause() 
        {
        return cause;
        }
        
    public OwnerCreationException(String aMessage, Throwable aCause)
        {
        super(aMessage);
        cause = aCause;
        }
    }
