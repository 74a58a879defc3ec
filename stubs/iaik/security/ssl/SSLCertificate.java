/*
 * Replacement for the IAIK SSL library's SSLCertificate (not served by any registry): a
 * certificate chain as passed between the JSSE key and trust managers and the TrustDeciders.
 */
package iaik.security.ssl;

import java.security.cert.X509Certificate;

/**
 * A certificate chain, the end entity's certificate first.
 */
public class SSLCertificate
{
	private X509Certificate[] chain;

	/**
	 * @param chain the certificate chain, the end entity's certificate first.
	 */
	public SSLCertificate( X509Certificate[] chain )
	{
		this.chain = chain;
	}

	/**
	 * @return the certificate chain, the end entity's certificate first.
	 */
	public X509Certificate[] getCertificateChain()
	{
		return chain;
	}
}
