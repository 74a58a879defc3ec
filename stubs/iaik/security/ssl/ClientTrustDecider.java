/*
 * Replacement for the IAIK SSL library's ClientTrustDecider interface (not served by any
 * registry): the TrustDecider an SSLClientContext asks about the server's certificate; it also
 * hands the client's own certificate and private key to the JSSE key manager.
 */
package iaik.security.ssl;

import java.security.Principal;
import java.security.PrivateKey;

/**
 * The TrustDecider of a client: {@link #isTrustedPeer} is asked about the server's certificate
 * chain, and {@link #getCertificate} / {@link #getPrivateKey} supply the client's own
 * certificate when the server asks for one.
 */
public interface ClientTrustDecider extends TrustDecider
{
	/**
	 * Called during the handshake, at most once per connection, when the server asks for a
	 * client certificate.
	 * @param keyTypes the certificate types the handshake can use (1 = rsa_sign,
	 *                 2 = dss_sign, 64 = ecdsa_sign).
	 * @param acceptedIssuers the certificate authorities the server named; may be empty.
	 * @param fqdn the host name the client connected to.
	 * @return the client's certificate chain, or null to send none.
	 */
	public SSLCertificate getCertificate( byte[] keyTypes, Principal[] acceptedIssuers, String fqdn );

	/**
	 * @return the private key belonging to the certificate {@link #getCertificate} returned.
	 */
	public PrivateKey getPrivateKey();
}
