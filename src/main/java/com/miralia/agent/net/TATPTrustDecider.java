package com.miralia.agent.net;

import com.miralia.util.LogTopic;

import iaik.security.ssl.SSLCertificate;
import iaik.security.ssl.TrustDecider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public abstract class TATPTrustDecider implements TrustDecider {

/**
 * Returns true if the root of 'chain' is one of the trusted CAs and every
 * certificate in the chain verifies against the next one and is valid now.
 */
public boolean verifyCertificateChain( X509Certificate[] chain, X509Certificate[] trustedCAs )
		throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {

	int len = chain.length;

	chain[ len - 1 ].verify( chain[ len - 1 ].getPublicKey() );

	// Is the CA cert in the chain one that we trust?
	int i;
	for( i = 0; i < trustedCAs.length; i++ )
		if ( chain[ len - 1 ].equals( trustedCAs[ i ] ) )
			break;

	if ( i == trustedCAs.length )
		return false;	// CA cert not trusted

	// From this point on, the result will be true (for this function).
	// If it would be false, we'd have returned.

	// Do backwards verification
	for( i = len - 1; i > 0; i-- )
		chain[ i - 1 ].verify( chain[ i ].getPublicKey() );

	for( i = 0; i < len; i++ )
		chain[ i ].checkValidity();

	return true;
}

protected TATPTrustDecider( NetworkSecurityContext sc ) {
	securityContext = sc;
}

public abstract boolean isTrustedPeer( SSLCertificate cert );

protected NetworkSecurityContext securityContext;

private static LogTopic debug = new LogTopic( "TATPTrustDecider" );

}
