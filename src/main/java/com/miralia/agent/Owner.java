package com.miralia.agent;

import java.io.Serializable;
import java.util.Arrays;

/**
 * <p>Owner is the concept in the Universe to denote uniqueness for users. In the Universe
 * Individual may either belong to a <i>user persona</i> or to a <i>system persona</i>. The
 * user persona represents actual users, or people. The system persona is needed in order
 * to distinguish between the services that are provided from the same host. Each persona maps
 * to a <b>UserID</b>, and a collection of personas defines an <b>Owner</b>.
 * It boils down to this: Every Individual must have a unique OwnerID. The
 * Owner object represents this fact, and as such, the concept of Owner is more generic than
 * just User. </p>
 *
 * <p>In most cases, for users you should use the concept User. The UserID class is general
 * enough to distinguish between users, though, and therefore it is part of this Owner object.</p>
 *
 */

public class Owner implements Serializable, Individual, Cloneable {


	private OwnerID ownerID;

	/**
	 * Private KEY
	 */
	private byte[] privKeyBytes = null;

	/**
	 * PUBLIC KEY
	 */
	private byte[] pubKeyBytes = null;


	/**
	 * clones this owner
	 */
	public Object clone( ) throws CloneNotSupportedException {
		Owner owner = (Owner)super.clone();
		owner.ownerID = new OwnerID(
			ownerID.getName(),
			ownerID.getVersion(),
			ownerID.getPubKeyBytes() );
		owner.privKeyBytes = (privKeyBytes == null) ? null : privKeyBytes.clone();
		owner.pubKeyBytes  = (pubKeyBytes == null) ? null : pubKeyBytes.clone();
		return owner;
	}

	/**
	 * Compares 2 owners. Comparing only the ownerID is not enough
	 * because of the keys. If the content of the Owner object is
	 * the same, then and only then the Owners are considered equal.
	 */
	public boolean equals( Object other ){
		// differentclass makes a difference
		if ( other==null || getClass()!=other.getClass() )
			return false;


		// ownerID determines uniqueness
		Owner owner = (Owner)other;
		// Owners of different classes never match. Beyond that, the OwnerIDs must be equal and
		// both key arrays must match by content, with two nulls counting as a match.
		if ( !getOwnerID().equals(owner.getOwnerID()) )
			return false;

		// two possible nulls
		if (!(
			( getPrivKeyBytes()==null &&
			  owner.getPrivKeyBytes()==null ) ||
			  Arrays.equals( getPrivKeyBytes(), owner.getPrivKeyBytes() )
		))
			return false;
		if (!(
			( getPubKeyBytes()==null &&
			  owner.getPubKeyBytes()==null ) ||
			  Arrays.equals( getPubKeyBytes(), owner.getPubKeyBytes() )
		))
			return false;

		return true;
	}

	/**
	 * get ID of this and associated owner.
	 */
	public Identity getID(){
		// An owner's identity is its OwnerID.
		return getOwnerID();
	}


	public OwnerID getOwnerID(){
		return ownerID;
	}

	/**
	 * accesor to Private KEY
	 */
	public byte[] getPrivKeyBytes(){
		return privKeyBytes;
	}

	/**
	 * accesor to PUBLIC KEY
	 */
	public byte[] getPubKeyBytes(){
		return pubKeyBytes;
	}


	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append("Owner: ");
		buf.append(ownerID.toString());
		return buf.toString();
	}

	/**
	 * Create an owner without public/private keys.
	 */
	public Owner(String name){
		// Both keys stay null for an owner built from a name alone.
		ownerID = new OwnerID(name);
	}

	/**
	 * Create an owner, with the specified public/private keys.
	 */
	public Owner( String name, byte[] privatekey, byte[] publickey ){
		// The arrays are kept as given, not copied, and the getters hand out the same arrays, so
		// later changes on either side show through.
		privKeyBytes = privatekey;
		pubKeyBytes = publickey;
		// The public key goes into the OwnerID as well as being kept here.
		ownerID = new OwnerID(name,publickey);
	}
}
