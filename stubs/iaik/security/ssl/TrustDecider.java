/*
 * Replacement for the IAIK SSL library's TrustDecider interface (not served by any
 * registry): the project implements it, and the JSSE trust manager built by SSLContext
 * asks it about the peer's certificate chain during the handshake.
 */
package iaik.security.ssl;

/**
 * Decides whether the peer of an SSL connection is trusted. A false answer fails the handshake.
 */
public interface TrustDecider
{
	/**
	 * Called during the handshake with the certificate chain the peer sent. It is not called
	 * when the peer sends no certificate.
	 * @param cert the peer's certificate chain.
	 * @return true if the peer is trusted, false to fail the handshake.
	 */
	public boolean isTrustedPeer( SSLCertificate cert );
}
