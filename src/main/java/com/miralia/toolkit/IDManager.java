package com.miralia.toolkit;

import com.miralia.agent.Owner;
import com.miralia.util.KeyPairUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * <code>IDManager</code> provide tools for
 * creating Owners for Agents and return their IDs and handle the
 * permanent storage. It's a singleton. Use it as:
 * <code>IDManager.getInstance()</code>
 */
public class IDManager
{
	protected static IDManager instance=null;
	
	/**
	 * Access the singleton.
	 * @return singleton
	 */
	public static IDManager getInstance()
	{
		// Lazily created on the first call to getInstance.
		if (instance == null)
			instance=new IDManager();
		
		return instance;
	}
	
	/**
	 * Creates an Owner for Agents.
	 * @param aOwnerName - name of the new owner
	 * @return new Owner
	 * @throws OwnerCreationException
	 */
	public Owner createOwner(String aOwnerName) throws OwnerCreationException
	{
		KeyPairUtil kpu = null;
		Owner anOwner = null;
		 try{
			 // Each call generates a new key pair, so two owners with the same name still have
			 // different keys.
			 kpu = new KeyPairUtil();
		 	byte[] publicKeyBytes = kpu.getPubKeyBytes();
		 	byte[] privateKeyBytes = kpu.getPrivKeyBytes();
		 	// The private key bytes are passed before the public ones, so the argument order
		 	// matters.
		 	anOwner = new Owner(aOwnerName, privateKeyBytes, publicKeyBytes);
		 }
		 catch (NoSuchAlgorithmException ex_nsa)
		 {
		 	throw new OwnerCreationException("Could not find security algorithm", ex_nsa);
		 }
		 catch (InvalidKeySpecException ex_ink)
		 {
		 	throw new OwnerCreationException("Could not generate KeyPair", ex_ink);
		 }
		 
		return anOwner;
	}
	
	/**
	 * Writes owner to disk.
	 * @param aFile
	 * @param aOwner
	 */
	public void saveOwner(File aFile, Owner aOwner) throws IOException
	{
		OutputStream os = new FileOutputStream(aFile);
		OutputStream gos = new GZIPOutputStream(os);
		// Closing the object stream also closes the GZIP stream, which writes its trailer. The
		// later close calls have no further effect.
		ObjectOutputStream oos = new ObjectOutputStream(gos);
		oos.writeObject(aOwner);
		oos.flush();
		oos.close();
		gos.close();
		os.close();
	}

	/**
	 * Loads an owner from disk.
	 * @param aFile
	 * @return the owner
	 */
	public Owner loadOwner(File aFile) throws IOException
	{
		InputStream is = new FileInputStream(aFile);
		InputStream gis = new GZIPInputStream(is);
		ObjectInputStream ois = new ObjectInputStream(gis);
		Object o;
		try
		{
		 o = ois.readObject();
		}
		catch (ClassNotFoundException ex_cnf)
		{
			// Converted to an IOException subtype, so callers only need to handle IOException.
			throw new InvalidClassException("Could not find class com.miralia.agent.Owner");
		}
		ois.close();
		gis.close();
		is.close();
		
		// The streams are already closed here, so a file holding any other object type still fails
		// cleanly with InvalidObjectException.
		if (o instanceof Owner)
		return (Owner) o;
		else
		throw new InvalidObjectException("File does not contain Owner object");
	}
	
	/**
	 * Create the manager
	 */
	protected IDManager()
	{}
}
