/*
 * Checked exception for a jar file whose signature, checked against the advertised public key,
 * does not match its content.
 */
package com.miralia.agent.classmanager;

public class IncorrectSignatureException extends Exception {
    IncorrectSignatureException() {
        this("");
    }

    IncorrectSignatureException(String msg) {
        super("Signature and advertised public key do not match with the "+
              "signature calculated over the content of the jarfile: "+msg);
    }
}
