/*
 * Generates a 1024-bit DSA key pair for signing jar files and sends its two halves to separate
 * places. The public key is X.509-encoded and rendered by byteArrayToString as a 0x-prefixed hex
 * string, then wrapped in a public-key XML element that goes to both the include file and the
 * console. The private key is PKCS#8-encoded and written to a binary stream as a record: the tag
 * "PrivateKey", version (1, 1), the user name, then the key bytes. main opens both outputs under
 * fixed relative paths, calls generate, and then flushes and closes them.
 */
package com.miralia.tools.security;

import com.miralia.agent.net.stream.TATPDataOutputStream;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class CreateMiraliaDSAKeyPairForJarFileSigning {

    private final static String hexDigitsS = "0123456789ABCDEF";
    private final static char[] hexDigits = hexDigitsS.toCharArray();

    public static void generate(String USERNAME, TATPDataOutputStream stream, PrintWriter pw) throws Exception {

        // Normally, key size is specified at initialization
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA");
        kpg.initialize(1024);
        KeyPair kp = kpg.genKeyPair();

        KeyFactory kfactory = KeyFactory.getInstance("DSA");


        EncodedKeySpec ks = kfactory.getKeySpec(kp.getPublic(), X509EncodedKeySpec.class);
        pw.println("<public-key name=\"jar-sign-keys." + USERNAME + "\" value=\"" + byteArrayToString(ks.getEncoded()) + "\"\n" +
                           "/>");
        System.out.println("Put this in your xml startup file:");
        System.out.println("<public-key name=\"jar-sign-keys." + USERNAME + "\" value=\"" + byteArrayToString(ks.getEncoded()) + "\"\n" +
                           "/>");

        ks = kfactory.getKeySpec(kp.getPrivate(), PKCS8EncodedKeySpec.class);

        // SignWholeJarFile reads these fields back in this order and rejects a record whose tag or
        // version differ.
        stream.writeUTF("PrivateKey");
        stream.writeVersion((short) 1, (short) 1);
        stream.writeUTF(USERNAME);
        stream.writeByteArray(ks.getEncoded());
    }

    public static void main(String args[]) throws Exception {

        String outputFileName = "privkey.tpk";
        outputFileName = "data/" + outputFileName;

        String USERNAME = "TryllianAgentJar0";

        String includeName = "pubkey-spec.xml.include";
        includeName = "startup/" + includeName;


        // Both paths are relative to the working directory, so the startup and data directories
        // must already exist for these writers to open, and running again overwrites both files.
        PrintWriter pw = new PrintWriter(new FileWriter(includeName));
        TATPDataOutputStream stream = new TATPDataOutputStream(new FileOutputStream(outputFileName));
        System.out.println("Generating Public/Private Key Pair. Please wait.");
        generate(USERNAME, stream, pw);
        System.out.println("Generated Private Key in " + outputFileName);
        System.out.println("Generated Public Key in " + includeName);

        pw.flush();
        pw.close();

        stream.close();
    }

    public static String byteArrayToString(byte ary[]) {
        StringBuffer buf = new StringBuffer();
        buf.append("0x");

        // Each byte gives two uppercase hex digits, high nibble first, and the mask after the
        // shift drops sign extension. For example, byte -93 (0xA3) shifts to -6, and masking
        // leaves 0xA, so it gives 'A' then '3'. The bytes {0x0F, 0xA3} become "0x0FA3".
        for (int i = 0; i < ary.length; i++) {
            buf.append(hexDigits[(ary[i] >> 4) & 0xf]);
            buf.append(hexDigits[ary[i] & 0xf]);
        }
        return buf.toString();
    }
}
