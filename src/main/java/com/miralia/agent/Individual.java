package com.miralia.agent;

/**
 * This interface is implemented by all entities in the Universe
 * that have an unique identity.
 * In other words, when you want to recognise some entity later in the UI
 * like a list of people, or components, etc., or you want to send
 * messages to it, it need to have an Identity. The Identity is a unique
 * identification over time.
 *
 * Identity       ......   A type of IDCard... For people, it could be passport, driverslicense, etc.
 * identification ......   The process of showing your Identity
 *
 */
public interface Individual {

	/**
	 * The ID Card can be used to show that this Agent is really the one it is claiming to be.
	 * It is useful for Agents that are communicating with eachother.
	 */
	public Identity getID();


}
