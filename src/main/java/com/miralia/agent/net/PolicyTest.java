/*
 * Prints the class name of the installed Java security Policy.
 */
package com.miralia.agent.net;

import java.security.Policy;

public class PolicyTest {

public static void main( String[] args ) {

	System.err.println( Policy.getPolicy().getClass().getName() );
}

}
