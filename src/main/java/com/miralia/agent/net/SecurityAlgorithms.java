package com.miralia.agent.net;

public interface SecurityAlgorithms {

// Just a placeholder interface to store all security-related constants

public static final String AUTH_KEY_ALG = "DSA";
public static final int AUTH_BIT_SIZE = 512;
public static final String EXCHANGE_SECRET_ALG = "DH";
public static final String SIGNATURE_ALG = "SHA1withDSA";
public static final String PROVIDER = "IAIK";


}
