/*
 * Checks that IDManager.createOwner gives an Owner a DSA key pair: the private key in PKCS#8
 * encoding, the public key in X.509. A signature made with one must verify with the other. Two
 * owners of the same name must still get distinct IDs. Owners with and without keys must equal
 * their clones, and an owner must read back equal after saveOwner and loadOwner.
 */
package com.miralia.toolkit;

import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.Owner;

import java.io.File;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Owners made, saved and loaded by the IDManager.
 */
public class IDManagerTest
{
	@Test
	public void ownersHaveMatchingDsaKeysAndSurviveSaving(@TempDir File folder) throws Exception
	{
		IDManager manager = IDManager.getInstance();
		Owner owner = manager.createOwner("Alice");

		KeyFactory dsa = KeyFactory.getInstance("DSA");
		Signature signer = Signature.getInstance("SHA256withDSA");
		signer.initSign(dsa.generatePrivate(new PKCS8EncodedKeySpec(owner.getPrivKeyBytes())));
		signer.update(new byte[] {1, 2, 3});
		byte[] signature = signer.sign();
		Signature verifier = Signature.getInstance("SHA256withDSA");
		verifier.initVerify(dsa.generatePublic(new X509EncodedKeySpec(owner.getOwnerID().getPubKeyBytes())));
		verifier.update(new byte[] {1, 2, 3});
		// The verification only passes if the private key and the OwnerID's public key form one
		// pair.
		assertTrue(verifier.verify(signature));
		assertNotEquals(owner.getOwnerID(), manager.createOwner("Alice").getOwnerID());
		assertEquals(owner, owner.clone());
		Owner keyless = new Owner("Bob");
		assertEquals(keyless, keyless.clone());
		// Without keys the OwnerID prints placeholders for the version and public key.
		assertEquals("Owner: OwnerID[name=Bob; version=<version not specified>; pubkey=not unique]", keyless.toString());

		// The file sits in the JUnit temporary folder, which is removed after the test.
		File file = new File(folder, "alice.owner");
		manager.saveOwner(file, owner);
		Owner loaded = manager.loadOwner(file);
		assertEquals(owner, loaded);
		assertEquals("Alice", loaded.getOwnerID().getName());
	}
}
