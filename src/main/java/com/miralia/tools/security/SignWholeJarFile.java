/*
 * Signs the full bytes of a file with SHA1withDSA, using a private key loaded from the record that
 * CreateMiraliaDSAKeyPairForJarFileSigning.generate writes. main checks the key record's tag and
 * version, rebuilds the PKCS#8 key, streams the file through calculateSign, and writes a
 * "Signature" record to the output file. The same steps run from the command line through main or
 * from a build tool through exec, which wraps any exception in CommandFailedException.
 */
package com.miralia.tools.security;

import com.miralia.agent.net.stream.TATPDataInputStream;
import com.miralia.agent.net.stream.TATPDataOutputStream;

import edu.neu.ccs.jmk.CommandFailedException;
import edu.neu.ccs.jmk.Operator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignWholeJarFile implements Operator
{
    public String getName() {
        return "SignWholeJarFile";
    }

    /**
     * Feeds the stream through the Signature in chunks of up to 1024 bytes and returns the
     * signature bytes. A read that returns 0 is retried; the loop ends when read returns -1. An
     * empty stream is signed as zero bytes of data.
     */
    public static byte []calculateSign(InputStream is, PrivateKey key) throws Exception {
        Signature sig = Signature.getInstance("SHA1withDSA");

        sig.initSign(key);

        byte []ary = new byte[1024];
        int len;
        while ( (len = is.read(ary) ) == 0) { ; };

        while (len > 0)
        {
            sig.update(ary, 0, len);
            while ( (len = is.read(ary) ) == 0) { ; };

        }
        return sig.sign();
    }

    /**
     * An exception from main is raised as CommandFailedException.
     */
    public void exec(String[] args, PrintWriter out)
        throws CommandFailedException
    {
        try
        {
            main(args);
        }
        catch (Exception x)
        {
            throw new CommandFailedException(x.toString());
        }
    }


    public static void main(String args[])
            throws Exception {
        // The arguments are the file to sign, the signature file to write and the private key
        // file, in that order. Any other count prints usage and exits the JVM, which also ends a
        // tool that called exec.
        if (args.length != 3)
        {
            System.out.println("SignWholeJarFile: usage java SignWholeJarFile jarfile.jar sigfile.sig prvkey.tpk");
            System.exit(-1);
        }

        String fname_prv_key = args[2];

        TATPDataInputStream is = new TATPDataInputStream(new FileInputStream(fname_prv_key));

        // Fields are read in the order generate writes them: tag, version, a string, then the
        // PKCS#8 key bytes.
        String privateKeyStr = is.readUTF();
        if (!privateKeyStr.equals("PrivateKey")) {
            throw new RuntimeException("File not of Examplesoft private key type");
        }

        // Only the (1, 1) version written by CreateMiraliaDSAKeyPairForJarFileSigning is
        // accepted.
        int version = is.readVersion();
        if (version != 0x10001) {
            throw new RuntimeException("Wrong version of Examplesoft private key type");
        }

        // This third string is the one generate writes as the user name, and it is copied
        // unchanged into the signature file.
        String algorithm_name = is.readUTF();

        byte []key_bytes = is.readByteArray();

        is.close();

        KeyFactory keyFactory = KeyFactory.getInstance("DSA");
        PrivateKey myPrivateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(key_bytes));

        FileInputStream jar = new FileInputStream(args[0]);
        byte sig[] = calculateSign(jar, myPrivateKey);
        jar.close();

        // The signature record follows the key record's layout: the tag "Signature", version (1,
        // 0), the copied string, then the signature bytes.
        TATPDataOutputStream os = new TATPDataOutputStream(new FileOutputStream(args[1]));
        os.writeUTF("Signature");
        os.writeVersion((short) 1, (short) 0);
        os.writeUTF(algorithm_name);
        os.writeByteArray(sig);
        os.close();
    }
}
