/*
 * Encodes TATP protocol records onto a wrapped output stream. Each public write method first emits
 * a one-byte tag from TATPIdentifiers, then writes the record's fields with DataOutputStream
 * primitives. Composite records reuse writeByteArray, which adds its own tag and length, so tags
 * nest. Objects are turned into Java serialization bytes by toSerialized before being framed as a
 * byte array. A reader must consume the fields in exactly the order each method writes them.
 */
package com.miralia.agent.net.stream;

import com.miralia.agent.AgentSummary;
import com.miralia.agent.Location;
import com.miralia.agent.OwnerID;
import com.miralia.agent.classmanager.JarFileId;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Implements methods for writing data to a <code>FilterOutputStream</code>
 * according to the rules of TATP.
 */

public class TATPDataOutputStream extends DataOutputStream implements TATPIdentifiers {
	static final boolean DEBUG = false;
	/**
	 * Sends diagnostic text to standard error; printClass uses it for all its output.
	 */
	static void debug(String debug) { System.err.println(debug); }

	/**
	 * Layout is the tag, a 4-byte big-endian length, then the raw bytes. A zero-length array
	 * writes only the tag and the length. A null array fails with NullPointerException at
	 * value.length.
	 */
	public void writeByteArray(byte [] value) throws IOException {
		writeByte(ID_ByteArray);
		writeInt(value.length);
		int left= value.length;
		while (left>0) {
		
		// write the array in chunks of at most 65536 bytes
		if (left<=65536) {
			// value.length-left is the offset of the first unwritten byte. For 150000 bytes, 65536
			// are written at offset 0 and 65536 at offset 65536, and then this branch writes the
			// last 18928 at offset 131072 and stops.
			write(value,value.length-left,left); 
			break;
		} else {
			write(value,value.length-left,65536); 
			left-=65536;	
		}
		}
	}

	public void writeCommand(Command value) throws IOException {
		writeByte(ID_Command);
		writeInt(value.getCommand());
	}

	public void writeChallenge(byte[] challenge) throws IOException {
		writeByte(ID_Challenge);
		// Produces two tags in a row, ID_Challenge then ID_ByteArray, followed by the length and
		// the bytes.
		writeByteArray(challenge);
	}

	public void writeChallengeResponse(byte[] challengeResponse) throws IOException {
		writeByte(ID_ChallengeResponse);
		writeByteArray(challengeResponse);
	}

	public void writeAcknowledgement(boolean value) throws IOException {
		writeByte(ID_Acknowledgement);
		writeBoolean(value);
	}

	public void writeInformation(String value) throws IOException {
		writeByte(ID_Information);
		// writeUTF adds a 2-byte length and uses modified UTF-8, so a string over 65535 encoded
		// bytes throws UTFDataFormatException.
		writeUTF(value);
	}

	public void writeOwnerID(OwnerID value) throws IOException {
		writeByte(ID_Owner);
		writeUTF(value.getName());
		writeUTF(value.getVersion());
		writeByteArray(value.getPubKeyBytes());
	}

	public void writeJarFileId(JarFileId value) throws IOException {
		writeByte(ID_JarFileId);
		writeUTF(value.getName());
		writeUTF(value.getVersion());
		writeUTF(value.getHashAlgorithm());
		writeByteArray(value.getHashCode());
		// A boolean flag tells the reader whether a signature name and signature bytes follow.
		// When the name is null, only false is written and no signature is sent.
		if (value.getSignatureName()!=null) {
			writeBoolean(true);
			writeUTF(value.getSignatureName());
			writeByteArray(value.getSignature());
		} else {
			writeBoolean(false);
		}
	}

	public void writeObject(Object object) throws IOException {
		// Serialization happens before any byte is written, so a NotSerializableException leaves
		// the stream untouched, without even the ID_Object tag.
		writeObject(toSerialized(object));
	}
	
	public void writeObject(byte[] value) throws IOException {
		writeByte(ID_Object);
		writeByteArray(value);
	}

	public void writeLocation(Location value) throws IOException {
		writeByte(ID_Location);
		writeUTF(value.getHostName());
		// The port goes out as a 4-byte int between the host and room strings.
		writeInt(value.getPort());
		writeUTF(value.getRoomName());
	}

	public void writePubKeySpecBytes(byte[] value) throws IOException {
		writeByte(ID_PubKey);
		writeByteArray(value);
	}

	public void writeSignatureBytes(byte[] value) throws IOException {
		writeByte(ID_Signature);
		writeByteArray(value);
	}

	public void writeNotSigned() throws IOException {
		writeByte(ID_NotSigned);
	}

	public void writeBigIntegerBytes(byte[] value) throws IOException {
		writeByte(ID_BigInt);
		writeByteArray(value);
	}

	public void writeVersion(short major, short minor) throws IOException {
		writeByte(ID_Version);
		// Major then minor, each as a 2-byte big-endian short after the tag.
		writeShort(major);
		writeShort(minor);
	}
	
	public void writeAgentSummary(AgentSummary value) throws IOException {
		writeByte(ID_AgentSummary);
		writeUTF(value.getAgentID());
		writeUTF(value.getUniqueID());
		writeUTF(value.getAgentName());
		writeUTF(value.getOwnerID());
		writeUTF(value.getOwnerName());
	}

	/**
	 * Does nothing.
	 */
	public void annotateClass(Class clazz) throws IOException {
		}

	/**
	 * Prints the name, declared fields, optionally declared methods and
	 * declared classes of the given class to the debug output.
	 */
	private void printClass(Class clazz,boolean methods) {
		debug("\nClassname: "+clazz.getName());		
		Field[] f;
		// get declared fields of this classname
		f = clazz.getDeclaredFields();
        // Each field is printed, and apart from those filtered below, its declared type is
        // recursed into, so nested field types are listed as well.
        if (f.length>0) {
        	debug("\nDeclared fields for class "+clazz.getName()+":");
        	for (int i=0;i<f.length;++i) {
        		StringBuffer sb=new StringBuffer(f[i].toString());	
        		debug(sb.toString());

				// avoid loop over fields of java.* objects.
        		if (sb.substring(0,4).equals("java")) continue;           
    			// A field whose text is seven characters or shorter is printed but not followed.
    			if (sb.length()<=7)	continue;
				// Skips the this$0 reference to an enclosing instance, so the recursion does not
				// climb back into the outer class.
				if (sb.substring(sb.length()-6,sb.length()).equals("this$0")) continue;
					printClass(f[i].getType(),methods);
        	}
        }
        
        if (methods) {// get declared methods of this classname
        	Method[] m = clazz.getDeclaredMethods();
        	if (m.length>0) {
        		debug("\nDeclared methods for class "+clazz.getName()+":");
	    		for (int i=0;i<m.length;++i) {
	    			debug(m[i].toString());
	   			}		
    		}
    	}
    	
    	// get declared classes of this classname
    	Class[] c = clazz.getDeclaredClasses();
    	if (c.length>0) {
    		debug("\n\nDeclared classes:");
    		for (int i=0;i<c.length;++i) {
    			debug(c[i].toString());
    			// recursiveley call printClass on every new classname.
    			this.printClass(c[i],methods);
    		}		
    	}
    }
	
	/**
	 * Runs Java serialization into an in-memory buffer and returns its bytes. The method is
	 * synchronized on the class, so concurrent calls run one at a time.
	 */
	public static synchronized byte[] toSerialized(Object o) throws NotSerializableException {
		try {
			ByteArrayOutputStream  bytearraystream = new ByteArrayOutputStream();
			ObjectOutputStream objectstream = new ObjectOutputStream(bytearraystream);
			objectstream.writeObject(o);
			objectstream.flush();		
			return bytearraystream.toByteArray();
		} catch (NotSerializableException nse) {								
			throw nse;
		} catch (InvalidClassException ice) {
			// InvalidClassException is reported as NotSerializableException, so callers handle a
			// single checked type. Any other IOException becomes an unchecked RuntimeException.
			throw new NotSerializableException(ice.toString());
		} catch (IOException ioe) {
			// this should not happen, because we write to a ByteArrayOutputStream
			throw new RuntimeException("IOException writing to a ByteArrayOutputStream should not occur, system malfunction. (Exception="+ioe+")");
		}
		
	}


	/** creates a new instance */
	public TATPDataOutputStream(OutputStream out) {
		// Every write goes straight to out, because this class adds no buffering of its own.
		super(out);
	}

}
