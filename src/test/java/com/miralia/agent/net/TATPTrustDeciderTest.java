/*
 * Checks that a client trust decider accepts a chain signed by the trusted CA and throws for one
 * whose leaf has expired. certificate builds IAIK X509Certificates, naming subject and issuer
 * through name and signing with the issuer's DSA private key.
 */
package com.miralia.agent.net;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateExpiredException;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The check of a peer's certificate chain against the network's CA.
 */
public class TATPTrustDeciderTest
{
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void chainToTheTrustedCAIsTrustedOnlyWhileValid() throws Exception
	{
		KeyPairGenerator dsa = KeyPairGenerator.getInstance("DSA");
		dsa.initialize(1024);
		KeyPair caKeys = dsa.generateKeyPair();
		KeyPair serverKeys = dsa.generateKeyPair();
		long now = System.currentTimeMillis();
		// The CA signs itself, and both valid certificates run from a day ago to a day after now.
		X509Certificate ca = certificate("CA", caKeys.getPublic(), "CA", caKeys.getPrivate(), now - DAY, now + DAY);
		X509Certificate server = certificate("server", serverKeys.getPublic(), "CA", caKeys.getPrivate(), now - DAY, now + DAY);
		// This has the same key and issuer as server but is valid from two days ago until one day
		// ago, so only its dates differ.
		X509Certificate expired = certificate("server", serverKeys.getPublic(), "CA", caKeys.getPrivate(), now - 2 * DAY, now - DAY);

		TATPTrustDecider decider = new TATPClientTrustDecider(null);
		X509Certificate[] trusted = {ca};
		// The chain lists the leaf first and the CA last, and the trusted array holds the CA
		// alone.
		assertTrue(decider.verifyCertificateChain(new X509Certificate[] {server, ca}, trusted));
		// An expired leaf makes the check throw CertificateExpiredException rather than return
		// false.
		assertThrows(CertificateExpiredException.class,
			() -> decider.verifyCertificateChain(new X509Certificate[] {expired, ca}, trusted));
	}

	static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey, long from, long to) throws Exception
	{
		X509Certificate cert = new X509Certificate();
		// The start time doubles as the serial number, so server and expired get different
		// serials.
		cert.setSerialNumber(BigInteger.valueOf(from));
		cert.setSubjectDN(name(subject));
		cert.setPublicKey(key);
		cert.setIssuerDN(name(issuer));
		cert.setValidNotBefore(new Date(from));
		cert.setValidNotAfter(new Date(to));
		cert.sign(AlgorithmID.dsaWithSHA, issuerKey);
		return cert;
	}

	static Name name(String commonName)
	{
		Name name = new Name();
		// Only the common name is set in each distinguished name.
		name.addRDN(ObjectID.commonName, commonName);
		return name;
	}
}
