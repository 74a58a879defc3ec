package com.miralia.agent;

import com.miralia.agent.store.IndexKey;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Arrays;

/** Represent an unforgeable (with assumptions) identity of an owner of an agent.
 * The owner is not necessarily the agent's creator.
 * Implementation note: two OwnerIDs are equal, if they have the same byte array for
 * the public key.
 * The version and the name attributes are not taken into account in the equals() method,
 * the public key is.
 */
public class OwnerID implements Identity, Cloneable, Serializable, IndexKey {
	private String name;	// mainly for display! It can NOT be used as agent identification
	private String version = "<version not specified>";
	private byte[] pubKeyBytes = null;
	
	/**
	 * This is used for binary to hex conversions.
	 */
	private final static String hexDigitsS = "0123456789ABCDEF";
	private final static char hexDigits[] = hexDigitsS.toCharArray();

	public Object clone() throws CloneNotSupportedException {
		// use Object.clone() to construct a complete clone
		OwnerID ret = (OwnerID)super.clone();
		// now add deep cloning for the array
		if (pubKeyBytes != null) {
			ret.pubKeyBytes = pubKeyBytes.clone();
		} else {
			ret.pubKeyBytes = null;
		}
		// remove all property change listeners
		// removing property change listeners is all or none (the entire family of listeners)
		ret.propertyChangeSupport = null;
		return ret;
	}

	/** Returns true if the given object represents the same owner as this identity.
	 * @param ob the owner to compare with. Can be null.
	 * @return true if it is the same owner, false otherwise.
	 */
	public boolean equals(Object ob) {
		if (ob == null)
			return false;
		if (getClass() != ob.getClass())
			return false;
		OwnerID id = (OwnerID)ob;
		// A better way is to perform a cryptographic challenge using the
		// public key and a local private key!
		byte[] key1 = this.getPubKeyBytes();
		byte[] key2 = id.getPubKeyBytes();
		if (Arrays.equals(key1, key2))
			return true;
		else
			return false;
	}
	public int hashCode() {
		// ignore name
		byte[] pubkey = getPubKeyBytes();
		int hash = 0x0AAAAAAA;
		for (int i = 0; pubkey != null && i < pubkey.length; i++)
			hash = ((hash << 8) | (hash >>> 24)) ^ pubkey[i];
		return hash;
	}
	/** Returns the name of the owner represented by this Identity.
	 */
	public String getName() {
		return name;
	}
	

	
	
	
	/** Adds a PropertyChangeListener to the listener list.
	  * listener  The PropertyChangeListener to be added
	  */
	  public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChangeSupport == null) {
		  propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(listener);
	  }
	  /** Removes a PropertyChangeListener from the listener list.
	  * listener The PropertyChangeListener to be removed
	  */
	  public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChangeSupport != null) {
		  propertyChangeSupport.removePropertyChangeListener(listener);
		}
	  }
	protected transient PropertyChangeSupport propertyChangeSupport;

	public OwnerID(String name) {
		this.name = name;
	}
	public OwnerID(String name, String version) {
		this(name);
		this.version = version;
	}
	public OwnerID(String name, byte[] pubKeyBytes) {
		this(name);
		this.pubKeyBytes=pubKeyBytes;
	}
	public OwnerID(String name, String version, byte[] pubKeyBytes) {
		this(name, version);
		this.pubKeyBytes=pubKeyBytes;
	}
	/** Returns itself.
	 */
	public OwnerID getOwnerID() {
		return this;
	}
	/** Returns the public key as a hex string, or "not unique"
	 * if no public key is attached.
	 */
	public String getUniqueID() {
		byte[] key = getPubKeyBytes();
		if (key == null)
			return "not unique";
		return keyBytesToString(key);
	}
    public byte[] getIndexKey() {return getPubKeyBytes();}

	/** Translates a byte array representing a key into readable string.
	 */
	public static String keyBytesToString(byte[] b) {
		StringBuffer buf = new StringBuffer();
		buf.append("0x");
		for (int i = 0; i < b.length; i++) {
			buf.append(hexDigits[ (b[i] >> 4) & 0xf ]);
			buf.append(hexDigits[ b[i] & 0xf ]);
		}
		return buf.toString();
	}
	/** Returns the version attached to this owner.
	 */
	public String getVersion() {
		return version;
	}
	/** Sets the name of the owner represented by this Identity.
	 */
	public void setName(String newName) {
		if (newName == null)
			throw new NullPointerException("Owner name cannot be set to null");
		String oldName = name;
		name = newName;
		if (propertyChangeSupport != null)
			propertyChangeSupport.firePropertyChange("name", oldName, newName);
	}
	public String toString() {
		String pubkeyStr = getUniqueID();
		if (pubkeyStr.length() > 12)
			pubkeyStr = new StringBuffer("...").
				append(pubkeyStr.substring(pubkeyStr.length() - 12, pubkeyStr.length())).
				toString();
		return new StringBuffer("OwnerID[name=").append(getName()).
			append("; version=").append(getVersion()).
			append("; pubkey=").append(pubkeyStr).append("]").toString();
	}
	public boolean isAgent() {
		return false;
	}
	/** Returns the public key attached to this ID (if any).
	 */
	public byte[] getPubKeyBytes() {
		return pubKeyBytes;
	}
} // class OwnerID
