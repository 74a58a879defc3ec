package com.miralia.agent.net.stream;

/**
   Constants for {@link com.miralia.agent.net.stream.TATPCipherInputStream} and
   {@link com.miralia.agent.net.stream.TATPCipherOutputStream} classes.
*/
public interface TATPCipherConstants {
    static public final int TATP_ESC = 0x00;
    static public final int TATP_FIL = 0xaa;
    static public final int TATP_EOB = 0xff;
}
