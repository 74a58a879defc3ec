/*
 * Replacement for the IAIK-JCE library's SimpleChainVerifier (not served by any registry):
 * checks the dates and signatures of a certificate chain with the JDK's own certificate
 * verification, and that the chain reaches a trusted certificate. It does not look at
 * extensions (KeyUsage, BasicConstraints) nor at revocation.
 */
package iaik.x509;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.util.Vector;

/**
 * Verifies certificate chains against a set of trusted certificates.
 */
public class SimpleChainVerifier
{
	private final Vector trusted = new Vector();

	/**
	 * Makes a verifier that trusts no certificate yet.
	 */
	public SimpleChainVerifier()
	{
	}

	/**
	 * @param cert a certificate that ends a chain as trusted.
	 */
	public void addTrustedCertificate(X509Certificate cert)
	{
		trusted.addElement(cert);
	}

	/**
	 * Verifies a chain, the subject's certificate first: every certificate must be within its
	 * validity now and be signed by the next one, a last certificate that is self-issued must
	 * be signed by its own key, and the chain must hold a trusted certificate or end in one
	 * signed by a trusted certificate.
	 * @param chain the chain, the subject's certificate first.
	 * @throws CertificateException if any of this does not hold.
	 */
	public void verifyChain(X509Certificate[] chain) throws CertificateException
	{
		if (chain == null || chain.length == 0)
			throw new CertificateException("empty certificate chain");
		boolean anchored = false;
		try
		{
			for (int i = 0; i < chain.length; i++)
			{
				chain[i].checkValidity();
				if (i + 1 < chain.length)
					chain[i].verify(chain[i + 1].getPublicKey());
				else if (chain[i].getSubjectX500Principal().equals(chain[i].getIssuerX500Principal()))
					chain[i].verify();
				if (trusted.contains(chain[i]))
					anchored = true;
			}
			X509Certificate last = chain[chain.length - 1];
			for (int i = 0; !anchored && i < trusted.size(); i++)
			{
				X509Certificate t = (X509Certificate) trusted.elementAt(i);
				if (t.getSubjectX500Principal().equals(last.getIssuerX500Principal()))
				{
					last.verify(t.getPublicKey());
					anchored = true;
				}
			}
		}
		catch (GeneralSecurityException e)
		{
			throw new CertificateException("certificate chain does not verify: " + e, e);
		}
		if (!anchored)
			throw new CertificateException("certificate chain does not reach a trusted certificate");
	}
}
