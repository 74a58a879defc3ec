/*
 * Checked exception for a jar file whose computed hash differs from the hash its sender
 * advertised.
 */
package com.miralia.agent.classmanager;

public  class IncorrectHashException extends Exception {
    IncorrectHashException() {
        this("");
    }

    IncorrectHashException(String msg) {
        super("Sender-advertised hashcode does not match computed " +
            " hashcode of jar-file: "+msg);
    }
}
