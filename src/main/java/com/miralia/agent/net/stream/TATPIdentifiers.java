/*
 * Single-byte tags that open each TATP record, each written from an ASCII character. A reader
 * dispatches on these bytes, so every value must stay distinct. Case matters, since 'c' and 'C'
 * are different tags.
 */
package com.miralia.agent.net.stream;

/**
 * Identifiers used in Miralia Agent Transfer Protocol
 */

public interface TATPIdentifiers {
	/**
	 * Also precedes every byte array nested inside another record.
	 */
	final public static byte ID_ByteArray		= (byte) '[';
	final public static byte ID_Challenge		= (byte) 'c';
	final public static byte ID_Owner			= (byte) 'o';
	final public static byte ID_ChallengeResponse= (byte) 'r';
	final public static byte ID_Acknowledgement	= (byte) 'A';
	final public static byte ID_BigInt			= (byte) 'B';
	final public static byte ID_Command			= (byte) 'C';
	final public static byte ID_Information		= (byte) 'I';
	final public static byte ID_JarFileId= 		(byte) 'J';
	final public static byte ID_Location		= (byte) 'L';
	final public static byte ID_NotSigned		= (byte) 'N';
	final public static byte ID_Object			= (byte) 'O';
	final public static byte ID_PubKey			= (byte) 'P';
	final public static byte ID_Signature		= (byte) 'S';
	final public static byte ID_Version			= (byte) 'V';
	final public static byte ID_AgentSummary		= (byte) 'U';
	
}
