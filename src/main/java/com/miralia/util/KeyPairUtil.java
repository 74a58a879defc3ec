package com.miralia.util;

import com.miralia.agent.net.SecurityAlgorithms;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Makes a key pair for authentication (DSA, of the size SecurityAlgorithms names)
 * and gives its keys as encoded bytes.
 */
public class KeyPairUtil
{
	private byte[] pubKeyBytes;
	private byte[] privKeyBytes;

	public KeyPairUtil() throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(SecurityAlgorithms.AUTH_KEY_ALG);
		kpg.initialize(SecurityAlgorithms.AUTH_BIT_SIZE);
		KeyPair kp = kpg.genKeyPair();

		KeyFactory kfactory = KeyFactory.getInstance(SecurityAlgorithms.AUTH_KEY_ALG);
		pubKeyBytes = kfactory.getKeySpec(kp.getPublic(), X509EncodedKeySpec.class).getEncoded();
		privKeyBytes = kfactory.getKeySpec(kp.getPrivate(), PKCS8EncodedKeySpec.class).getEncoded();
	}

	/** @return the public key, X.509-encoded. */
	public byte[] getPubKeyBytes()
	{
		return pubKeyBytes;
	}

	/** @return the private key, PKCS#8-encoded. */
	public byte[] getPrivKeyBytes()
	{
		return privKeyBytes;
	}
}
