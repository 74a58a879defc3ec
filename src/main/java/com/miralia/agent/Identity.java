package com.miralia.agent;

/**
 * This interface is implemented by all identifications of individuals
 * in the Universe. An Identity is a unqiue identification over time.
 * It basically says: this is a unique something.
 * The kind of individual, whether it is a person, or an programmed object
 * or an OS-element is not specifies here.
 *
 */
public interface Identity {

	/**
	 * A name is a readable description of an entity, <b>not</b> a unique id.
	 * Don't assume two names are equal when used in this context (equals()).
	 *
	 * @return A String that describes the Individual for human readers.
	 */
	public String getName();

	/**
	 * Get a string identifying the entity uniquely. This id is unique over time
	 * It does not have any quality, except that is very unique.
	 * Does not have to be intelligible to human readers.
	 */
	public String getUniqueID();

	/**
	 * The owner of this identification.
	 */
	public OwnerID getOwnerID();

	/**
	 * The version number of the class that created these cards
	 */
	public String getVersion();

	/**
	 * Is it an agent ID?
	 */
	public boolean isAgent();


	/**
	* Create a new copy of this identifier.
	*/
	public Object clone() throws CloneNotSupportedException ;
}
