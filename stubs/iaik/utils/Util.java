/*
 * Replacement for the IAIK-JCE library's Util (not served by any registry): only the
 * conversion of JDK certificates to iaik.x509.X509Certificate, by re-parsing their encoding.
 */
package iaik.utils;

import iaik.x509.X509Certificate;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;

/**
 * Helper functions.
 */
public class Util
{
	private Util()
	{
	}

	/**
	 * Converts certificates of any X.509 implementation to iaik.x509.X509Certificate;
	 * ones that already are are kept as they are.
	 * @param chain the certificates.
	 * @return the converted certificates, in the same order.
	 * @throws CertificateException if one can not be parsed.
	 * @throws NullPointerException if chain or one of its certificates is null.
	 */
	public static X509Certificate[] convertCertificateChain(Certificate[] chain) throws CertificateException
	{
		X509Certificate[] result = new X509Certificate[chain.length];
		for (int i = 0; i < chain.length; i++)
		{
			result[i] = chain[i] instanceof X509Certificate ? (X509Certificate) chain[i]
				: new X509Certificate(chain[i].getEncoded());
		}
		return result;
	}
}
