/*
 * Replacement for the IAIK SSL library's ServerTrustDecider interface (not served by any
 * registry): the TrustDecider an SSLServerContext asks about client certificates.
 */
package iaik.security.ssl;

/**
 * The TrustDecider of a server: {@link #isTrustedPeer} is asked about each certificate chain
 * a client sends.
 */
public interface ServerTrustDecider extends TrustDecider
{
}
