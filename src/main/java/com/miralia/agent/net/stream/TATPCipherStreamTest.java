/*
 * Sends two UTF strings through a TATPCipherOutputStream and a TATPCipherInputStream that are
 * joined by a pipe and share a newly generated Blowfish key. The calling thread writes and flushes
 * after each string, while a separate thread reads each string back and prints it. The reader must
 * run at the same time as the writer, because a piped stream blocks the writer once its buffer is
 * full.
 */
package com.miralia.agent.net.stream;

import iaik.security.provider.IAIK;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class TATPCipherStreamTest {
    TATPCipherInputStream in;
    TATPCipherOutputStream out;
    DataOutputStream dout;
    DataInputStream din;

	String firstMessage = "The quick brown fox jumps over the lazy dog.";
	String secondMessage = "The twenty languages of Babel excelled in linguistic diversity...";

    Thread thread;
    void doit() throws Exception {
	thread.start();
	dout.writeUTF(firstMessage);
	// Without this flush the first string would stay in the cipher stream's internal buffer until
	// the buffer filled, and the reader would keep waiting.
	dout.flush();
	System.out.println("Wrote and flushed one string!");
	dout.writeUTF(secondMessage);
	dout.flush();
	System.out.println("Finished writing!");
	thread.join();
    }

	/** name of the cipher algorithm.	 */
	String algo = "Blowfish";

    public static void main(String[] args) throws Exception {
	Security.addProvider(new IAIK());
	new TATPCipherStreamTest().doit();
    }

    TATPCipherStreamTest() throws Exception {
		PipedInputStream pin = new PipedInputStream();
		PipedOutputStream pout = new PipedOutputStream();
		pin.connect(pout);
		
		KeyGenerator kg = KeyGenerator.getInstance("Blowfish");
		int keyLength = 448;
		kg.init(keyLength);
	
		// Generate key.
		SecretKey generatedKey = kg.generateKey();

		Cipher cdec = Cipher.getInstance(algo);
		cdec.init(Cipher.DECRYPT_MODE, generatedKey);
		Cipher cenc = Cipher.getInstance(algo);
		cenc.init(Cipher.ENCRYPT_MODE, generatedKey);
		in = new TATPCipherInputStream(pin, cdec, 8);
		out = new TATPCipherOutputStream(pout, cenc, 8);

	din = new DataInputStream(in);
	dout = new DataOutputStream(out);

	thread = new Thread(new Runnable() {
		public void run() {
		    try {
		    System.out.println("Before reading one string!");
		    System.out.flush();
		    System.out.println(din.readUTF());
			System.out.println("Before reading second string!");
			System.out.flush();
			System.out.println(din.readUTF());
			System.out.println("After reading second string!");
			System.out.flush();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	});
    }
}
