/*
 * Client side of the TLS handshake trust checks: it accepts a server only when that server's
 * certificate chain verifies up to one of the context's trusted server CAs. It hands the handshake
 * the context's network certificate chain and private key as this client's own credentials.
 */
package com.miralia.agent.net;

import com.miralia.util.LogTopic;

import iaik.security.ssl.ClientTrustDecider;
import iaik.security.ssl.SSLCertificate;

import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class TATPClientTrustDecider extends TATPTrustDecider implements ClientTrustDecider {

public boolean isTrustedPeer( SSLCertificate serverCert ) {
	debug.println( "Going to check for trusted peer" );

	// A missing server certificate is never trusted.
	if ( serverCert == null ) {
		debug.println( "No server certificate, returning false" );
		return false;
	}

	X509Certificate[] chain = serverCert.getCertificateChain();

	try {
		boolean result = verifyCertificateChain( chain, securityContext.getTrustedServerCACertificates() );

		debug.println( "isTrustedPeer verified chain and is returning: " + result );
		return result;
	}
	catch( GeneralSecurityException e ) {
		// A verification failure from the chain check counts as untrusted instead of aborting the
		// handshake.
		debug.println( "isTrustedPeer got exception during chain-verification, returning false: " + e );
		// Invalid server certificate chain
		return false;
	}
}

public SSLCertificate getCertificate( byte[] keyTypes, Principal[] acceptedIssuers, String fqdn ) {
	try {
		// Wraps the whole network certificate chain; keyTypes, acceptedIssuers and fqdn are
		// ignored, so the same certificate is offered to every server.
		SSLCertificate sslCert = new SSLCertificate( securityContext.getNetworkCertificateChain() );

		debug.println( "Returning client certificate: '" + sslCert + "'" + ", chain: " + securityContext.getNetworkCertificateChain() );

		return sslCert;
	} catch ( RuntimeException e ) {
		e.printStackTrace();
		throw e;
	}
}

public PrivateKey getPrivateKey() {
	debug.println( "getPrivateKey called" );

	return securityContext.getNetworkPrivateKey();
}

// -------------------------------------------------------------------------

public TATPClientTrustDecider( NetworkSecurityContext securityContext ) {
	super( securityContext );
}

// -------------------------------------------------------------------------

static private LogTopic debug = new LogTopic( "TATPClientTrustDecider" );
}
