/*
 * Decides whether an incoming client may connect, driven by two flags that each subclass fixes in
 * its constructor. A client with no certificate passes unless certificateRequired is set, and a
 * chain verifying to a trusted server CA passes. A single certificate carrying the same public key
 * as the home platform's first network certificate also passes. Anything else, including a
 * verification exception, passes only when trustedRootRequired is false.
 */
package com.miralia.agent.net;

import iaik.security.ssl.SSLCertificate;
import iaik.security.ssl.ServerTrustDecider;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

public abstract class TATPServerTrustDecider extends TATPTrustDecider implements ServerTrustDecider {

public boolean isTrustedPeer( SSLCertificate clientCert ) {
	System.out.println( "isTrustedPeer(..) from TATPServerTrustDecider called!" );

	// If either the certificate itself or the chain is null, then the certificate is considered absent.
	X509Certificate[] chain = clientCert == null ? null : clientCert.getCertificateChain();

	// Example: a Home2Server sees no certificate; certificateRequired is false, so it returns
	// true.
	if ( chain == null ) {
		System.out.println( "Client doesn't send a certificate. Connection " + ( certificateRequired ? "refused." : "accepted." ) );
		return !certificateRequired;
	}

	System.out.println( "Type of certificate: " + chain[ 0 ].getPublicKey().getClass().getName() + chain[ 0 ].getType() + "/" + chain[ 0 ].getSigAlgName() );

	try {
		if ( verifyCertificateChain( chain, securityContext.getTrustedServerCACertificates() ) ) {
			System.out.println( "Chain verified, okay." );
			return true;
		} else {
			System.out.println( "Chain not verified, checking if it's the homeplatform certificate" );

			// Only a one-certificate chain is compared, and by public key alone, so the home
			// certificate is accepted even without a chain to a trusted CA.
			if ( chain.length == 1 && chain[ 0 ].getPublicKey().equals( securityContext.getNetworkHomeCertificateChain()[ 0 ].getPublicKey() ) ) {
				System.out.println( "It's the homeplatform certificate, allowing connection" );
				return true;
			}

			System.out.println( "Certificate not trusted, returning (depending on wether trust is required) " + ( !trustedRootRequired ) );
			return !trustedRootRequired;
		}
	} catch (GeneralSecurityException e) {
		e.printStackTrace();

		return !trustedRootRequired;
	}
}


// =========================================================================

// Never to be constructed by someone besides one of my children
protected TATPServerTrustDecider( NetworkSecurityContext sc ) {
	super( sc );
}

/**
 * If true, all incoming peers are required to send along a client certificate
 */
private boolean certificateRequired = false;
/**
 * When false, chains that fail CA verification, or throw during it, are still accepted.
 */
private boolean trustedRootRequired = true;

// -------------------------------------------------------------------------

static class Server2Server extends TATPServerTrustDecider {
	public Server2Server( NetworkSecurityContext securityContext ) {
		super( securityContext );

		// Server-to-server peers must present a certificate that either chains to a trusted CA or
		// matches the home key.
		super.certificateRequired = true;
		super.trustedRootRequired = true;
	}
}

// -------------------------------------------------------------------------

static class Home2Server extends TATPServerTrustDecider {
	public Home2Server( NetworkSecurityContext securityContext ) {
		super( securityContext );

		// With both flags false, this decider returns true for every call that does not throw.
		super.certificateRequired = false;
		super.trustedRootRequired = false;
	}
}


}
