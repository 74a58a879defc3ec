/*
 * Replacement for the IAIK-JCE library's ObjectID (not served by any registry): the
 * attribute type identifiers used in distinguished names, as plain dotted OID strings that
 * iaik.asn1.structures.Name hands on to BouncyCastle.
 */
package iaik.asn1;

/**
 * An ASN.1 object identifier, kept as its dotted string form.
 */
public class ObjectID
{
	/** The attribute type countryName (2.5.4.6). */
	public static final ObjectID country = new ObjectID("2.5.4.6");
	/** The attribute type organizationName (2.5.4.10). */
	public static final ObjectID organization = new ObjectID("2.5.4.10");
	/** The attribute type organizationalUnitName (2.5.4.11). */
	public static final ObjectID organizationalUnit = new ObjectID("2.5.4.11");
	/** The attribute type commonName (2.5.4.3). */
	public static final ObjectID commonName = new ObjectID("2.5.4.3");

	private final String id;

	private ObjectID(String id)
	{
		this.id = id;
	}

	/**
	 * @return the identifier in dotted form, e.g. "2.5.4.3".
	 */
	public String getID()
	{
		return id;
	}
}
