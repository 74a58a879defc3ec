/*
 * Supplies random bytes through the SecRandom engine hooks by forwarding every request and every
 * seed to one static SHA1Random that all instances share. When an instance is finalized, it writes
 * 1024 bytes drawn from that generator to the seed-store file in the user's Miralia folder.
 */
package com.miralia.util;

import iaik.security.random.SHA1Random;
import iaik.security.random.SecRandom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MiraliaSecRandom extends iaik.security.random.SecRandom {

    private static LogTopic debug = new LogTopic("MiraliaSecRandom");

    private static SecRandom statRandom = new SHA1Random();

    static final int SEEDSTORESIZE = 1024;

    protected void engineNextBytes(byte[] bytes) {
	statRandom.nextBytes(bytes);
	debug.println("### engineNextBytes is called!");
    }

    protected void engineSetSeed(byte[] seed) {
	statRandom.setSeed(seed);
	debug.println("$$$ engineSetSeed is called! ");
    }

    private void saveSeed() {
	FileOutputStream out = null;
	File file = MiraliaResource.getMiraliaFile(SecureRandomFactory.SEEDSTORE_FILE);
	try {
	    out = new FileOutputStream(file);
	    byte[] seedStore = new byte[SEEDSTORESIZE];
	    statRandom.nextBytes(seedStore);
	    out.write(seedStore);
	} catch (IOException x) {
	    debug.println("Warning! Couldn't save persistent seed!");
	} finally {
	    if (out != null)
		try { out.close(); } catch (IOException x) { }
	}
    }

    protected void finalize() {
	debug.println("Finalizing MiraliaSecRandom; storing persistent random seed");
	// Locking the class object serializes saves from different instances, so two finalizers never
	// write the same seed file at the same time.
	synchronized(getClass()) {
	    saveSeed();
	}
    }

    public MiraliaSecRandom() {
	debug.println("&&& Created! ");
    }
}
