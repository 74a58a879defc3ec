/*
 * Replacement for the IAIK-JCE library's Name (not served by any registry): an X.500
 * distinguished name built one RDN at a time; the building is handed on to BouncyCastle's
 * X500NameBuilder.
 */
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * An X.500 distinguished name. RDNs are encoded in the order they are added.
 */
public class Name
{
	private final X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);

	/**
	 * Makes an empty name.
	 */
	public Name()
	{
	}

	/**
	 * Appends a relative distinguished name with one attribute.
	 * @param type the attribute type, e.g. ObjectID.commonName.
	 * @param value the attribute value.
	 */
	public void addRDN(ObjectID type, String value)
	{
		builder.addRDN(new ASN1ObjectIdentifier(type.getID()), value);
	}

	/**
	 * @return this name as a BouncyCastle X500Name, for iaik.x509.X509Certificate.
	 */
	public X500Name toX500Name()
	{
		return builder.build();
	}

	/**
	 * @return the name in RFC 2253 form.
	 */
	public String toString()
	{
		return toX500Name().toString();
	}
}
