package com.miralia.agent.net.stream;

import com.miralia.agent.AgentSummary;
import com.miralia.agent.Location;
import com.miralia.agent.OwnerID;
import com.miralia.agent.classmanager.JarFileId;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

/**
 a TATP version of DataInputStream.
 Class extends DataInputStream to perform streaming operations
 from the TATP stream.

 TATPDataInputStream is a violation of the Demeter law, because it sometimes
 get in at a level way below the first level (AgentSummary, JarID,
 OwnerID and the lot).
 */
public class TATPDataInputStream extends DataInputStream implements TATPIdentifiers {

    // DEBUGGING	
    final static boolean DEBUG = false;

    /** Largest byte array that will be accepted from the stream. */
    static final int MAX_ARRAY_SIZE = 4194304;

    static void debug(String s) {
	System.err.println(s);
    }
    
    // INPUT
    
    /** Gets the input in the TATPDataOutputStream to me and returns it as
     a Byte[].
     @return A Byte[]
     @throws IOException
    */
    public byte[] readByteArray() throws IOException {
	assertType(ID_ByteArray);
	int size = this.readInt();
	if (size < 1 || size > MAX_ARRAY_SIZE)
	    throw new IOException("Received request to create a byte[] of size " + size);

	byte[] data = new byte[size];
	readFully(data);
	return data;
    }
    
    /** Gets the input in the TATPDataOutputStream to me and returns it as
	a Command. 

	@return A Command.
	@throws IOException */
    public Command readCommand(Command cmd) throws IOException {
	assertType(ID_Command);

	int command = readInt();
	cmd.setCommand(command);

	return cmd;
    }

    /** 
	Gets the input in the TATPDataOutputStream to me and returns it as a Command.
	
	@return A Command.
	@throws IOException
    */
    public Command readCommand() throws IOException {
	return readCommand(new Command());
    }

    /** 
	Gets the input in the TATPDataOutputStream to me and returns it as an array of bytes.
	
	@return A byte array holding the challenge.
	@throws IOException
    */
    public byte[] readChallenge() throws IOException {
	assertType(ID_Challenge);
	return readByteArray();
    }
    
    /** 
	Reads the challenge-response packet. 
	
	@return A byte array.
	@throws IOException
    */
    public byte[] readChallengeResponse() throws IOException {
	assertType(ID_ChallengeResponse);
	return readByteArray();
    }      
    
    /** 
	Reads the public key specification packet. 
	
	@return The public key specification bytes.
	@throws IOException
    */
    public byte[] readPubKeySpecBytes() throws IOException {
	assertType(ID_PubKey);
	return readByteArray();
    }
    
    /** 
	Reads the signature-packet contents. 
	
	@return The signature bytes.
	@throws IOException
    */
    public byte[] readSignatureBytes() throws IOException {
	assertType(ID_Signature);
	return readByteArray();
    }
    
    /** 
	Reads "not signed"-packsage.
	
	@throws IOException
    */
    public void readNotSigned() throws IOException {
	assertType(ID_NotSigned);
    }
    
    /** 
	Reads an acknowledgement packet.
	
	@return true or false depending on the acknowledgement.
	@throws IOException
    */
    public boolean readAcknowledgement() throws IOException {
	assertType(ID_Acknowledgement);
	return readBoolean();
    }
    
    /**
	Returns the bytes of a big integer. 
	
	@return the BigInteger bytes.
    */
    public byte[] readBigIntegerBytes() throws IOException {
		assertType(ID_BigInt);
		return readByteArray();
    }
	
    public String readInformation() throws IOException {
	assertType(ID_Information);
	return readUTF();
    }

    /** 
	Reads an OwnerID object and returns it as an OwnerID object. 
	
	@return An OwnerID object.
	@throws IOException
    */
    public OwnerID readOwnerID() throws IOException {
	assertType(ID_Owner);
		
	String name         = readUTF();
	String version      = readUTF();
	byte[] publicKey    = readByteArray();
		
	return new OwnerID(name,version,publicKey);
    }
	
    /** 
	Reads a Location object and returns it as a Location object. 
	
	@return An Location object.
	@throws IOException
    */		
    public Location readLocation() throws IOException {
	assertType(ID_Location);
		
	String machine    = readUTF();
	int port          = readInt();
	String path       = readUTF();
	
	return new Location(machine,port,path);
    }
    
    /** 
	Reads a JarFileId object and returns it. 
    */		
    public JarFileId readJarFileId() throws IOException {
	assertType(ID_JarFileId);
	
	String jarfile   = readUTF();
	String version   = readUTF();
	String hashAlgorithm = readUTF();
	byte[] hashCode  = readByteArray();
	String signatureName = null;
	byte[] signature = null;
	if (readBoolean()) {
	    signatureName = readUTF();
	    signature     = readByteArray();
	}

	return new JarFileId(jarfile,version,hashAlgorithm,hashCode,signatureName,signature);
    }

    /** 
	Reads a serialized object and deserializes it with the given class loader. 
    */		
    public Object readObject(ClassLoader l) throws ClassNotFoundException, IOException {
	byte[] objbytes = readObjectBytes();
	try {
	    return fromSerialized(objbytes,l);
	} catch (ClassNotFoundException e) {
	    System.err.println("Oops - ClassNotFound with ClassLoader " + l.toString());
	    System.err.println("\t" + e.toString());

	    throw e;
	}
    }

    /** 
	Reads the bytes of a serialized object. 
    */		
    public byte[] readObjectBytes() throws IOException {
	assertType(ID_Object);
	
	return readByteArray();
    }

    /** 
	Reads an AgentSummary object and returns it. 
    */		
    public AgentSummary readAgentSummary() throws IOException {
	assertType(ID_AgentSummary);

	String agentID   = readUTF();
	String uniqueID  = readUTF();		
	String agentName = readUTF();
	String ownerID   = readUTF();	
	String ownerName = readUTF();

	return new AgentSummary(agentID,uniqueID,agentName,ownerID,ownerName);
    }

    public int readVersion() throws IOException {
	assertType(ID_Version);

	return (readShort() << 16) | (readShort() & 0xffff);
    }

    /**
       Returns an object embedded in an array of bytes.
    */
    public static Object fromSerialized(byte[] serialized, ClassLoader classLoader)
	throws ClassNotFoundException, InvalidClassException, StreamCorruptedException, OptionalDataException
    {
	try {
	    ByteArrayInputStream bis = new ByteArrayInputStream(serialized);
	    ClassLoaderObjectInputStream ois = new ClassLoaderObjectInputStream(classLoader,bis);
	    return ois.readObject();
	} catch (ClassNotFoundException e) {
	    throw e;
	} catch (InvalidClassException e) {
	    throw e;
	} catch (StreamCorruptedException e) {
	    throw e;
	} catch (OptionalDataException e) {
	    throw e;		
	} catch (IOException e) {
	    // The input comes from a byte array, so this should not happen.
	    throw new RuntimeException("IOException reading from a ByteArrayInputStream should not occur," +
				       " system malfunction. (Exception=" + e + ")");
	}
    }
    
    /* Stream type verification */
    
    private void assertType(byte type) throws IOException {
	byte in = readByte();

	if (type != in)
	    throw new IOException("Wrong read call or stream out of sync; expected type " + ((char)type) + " but got " + ((char)in));
    }

    public TATPDataInputStream(InputStream in) {
	super(in);
    }
}
