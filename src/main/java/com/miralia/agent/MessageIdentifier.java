/*
 * Hands out message identifiers numbered from one static counter shared by all instances; each
 * factory call takes the current count as the new index, then increments it.
 */
package com.miralia.agent;

/**
 *  MessageIdentifier. Made for creating messages and reply messages.
 *
 */
public class MessageIdentifier{

	/**
	 * Starts at zero, so it always equals the number of identifiers created so far, which
	 * nrOfIdentifiers returns.
	 */
	static int current = 0;
	String name = "<noname>";
	int index;

	public static MessageIdentifier getNewInstance(){
		return new MessageIdentifier(MessageIdentifier.current++);
	}

	public static MessageIdentifier getNewInstance(String name){
		return new MessageIdentifier(MessageIdentifier.current++,name);
	}

	public static int nrOfIdentifiers(){
		return current;
	}

	/**
	 * Only the name is printed, so unnamed identifiers all show "<noname>" whatever their index.
	 */
	public String toString(){
		return name;
	}

	private MessageIdentifier(int num){
		this.index=num;
	}

	private MessageIdentifier(int num,String name){
		this(num);
		this.name=name;
	}

}
