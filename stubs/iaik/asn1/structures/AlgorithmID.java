/*
 * Replacement for the IAIK-JCE library's AlgorithmID (not served by any registry): names a
 * signature algorithm by its JCA name, which iaik.x509.X509Certificate.sign hands on to
 * BouncyCastle's content signer (and so to the JDK's Signature).
 */
package iaik.asn1.structures;

/**
 * A signature algorithm, known by its JCA name.
 */
public class AlgorithmID
{
	/** DSA with SHA-1 (OID 1.2.840.10040.4.3). */
	public static final AlgorithmID dsaWithSHA = new AlgorithmID("SHA1withDSA");

	private final String jcaName;

	private AlgorithmID(String jcaName)
	{
		this.jcaName = jcaName;
	}

	/**
	 * @return the JCA name of the algorithm, e.g. "SHA1withDSA".
	 */
	public String getJcaName()
	{
		return jcaName;
	}
}
