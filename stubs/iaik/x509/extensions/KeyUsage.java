/*
 * Replacement for the IAIK-JCE library's KeyUsage extension (not served by any registry):
 * takes the usage as an int with bit n (value 1 << n) for the RFC 5280 KeyUsage bit n
 * (1 = digitalSignature, 2 = nonRepudiation, 4 = keyEncipherment, 8 = dataEncipherment,
 * 16 = keyAgreement, 32 = keyCertSign, 64 = cRLSign, 128 = encipherOnly, 256 = decipherOnly)
 * and hands it on to BouncyCastle's KeyUsage for encoding.
 */
package iaik.x509.extensions;

/**
 * The X.509 KeyUsage extension. It is added to certificates as a critical extension.
 */
public class KeyUsage
{
	private final int usage;

	/**
	 * @param usage the usage bits: bit n (value 1 << n) is KeyUsage bit n of RFC 5280, so 97 is
	 * digitalSignature + keyCertSign + cRLSign and 17 is digitalSignature + keyAgreement.
	 */
	public KeyUsage(int usage)
	{
		this.usage = usage;
	}

	/**
	 * @return the same usage as a BouncyCastle KeyUsage, whose int form numbers the bits
	 * of the encoded BIT STRING bytes from the top.
	 */
	public org.bouncycastle.asn1.x509.KeyUsage toASN1()
	{
		int bits = 0;
		for (int n = 0; n <= 8; n++)
		{
			if ((usage & (1 << n)) != 0)
				bits |= 1 << (8 * (n / 8) + 7 - n % 8);
		}
		return new org.bouncycastle.asn1.x509.KeyUsage(bits);
	}
}
