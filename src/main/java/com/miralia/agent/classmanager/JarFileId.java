package com.miralia.agent.classmanager;

import com.miralia.agent.net.stream.TATPDataInputStream;
import com.miralia.agent.net.stream.TATPDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

/***
 * An object that identifies a jar file.  Such an identification includes,
 * of course, the name and version o f the jar file.  In addition, a hash
 * value of the jar file and a signature of the jar file can be included.
 <br><br>
 * Notice that
 * only the hash value is covered by the signature, not the name,
 * version, or hash algorithm.
 */

public class JarFileId
    implements Serializable
{
    
    //--------------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------------
    
    private final static String hexDigitsS = "0123456789ABCDEF";
    /**
     * Indexed by a nibble value 0 to 15 to produce one upper-case hex digit.
     */
    private final static char[] hexDigits = hexDigitsS.toCharArray();

    //--------------------------------------------------------------------------------
    // Variables
    //--------------------------------------------------------------------------------

    String name;
    String version;
    String hashalg;
    byte[] hashcode;
    String signatureName;
    byte[] signature;
    
     //--------------------------------------------------------------------------------
     // Public
     //--------------------------------------------------------------------------------


     /** Returns the JarFileId that is represented by a given byte array
      obtained previously with {@link #getBytes}. */
     public static JarFileId fromBytes(byte[] arr)
     {
         ByteArrayInputStream bais = new ByteArrayInputStream(arr);
         TATPDataInputStream tis = new TATPDataInputStream(bais);
         try {
             // The stream is closed only after a successful read; any read failure becomes an
             // unchecked argument error.
             JarFileId jarFileId = tis.readJarFileId();
             tis.close();
             return jarFileId;
         }
         catch(IOException e) {
             throw new IllegalArgumentException("Argument was not a valid JarFileId representation");
         }
     }


    /**
     * Returns the name of the jar file.
     */
    public String getName()
    { return name; }

    /**
     * Returns the version associated with the jar file.
     */
    public String getVersion()
    { return version; }

    /**
     * Returns the hash algorithm used to hash the jar file.
     */
    public String getHashAlgorithm()
    { return hashalg; }

    /**
     * Returns the hashcode value of the jar file.
     */
    public byte[] getHashCode()
    { return hashcode.clone(); }

    /**
     * Returns the signature algorithm used for the jar file.
     */
    public String getSignatureName()
    { return signatureName; }

    /**
     * Returns the signature for the jar file.  The signature must
     * be calculated for the hashcode.
     */
    public byte[] getSignature()
    { return signature; }

    /**
     * Parses a String consisting of hexidecimal digits and
     * returns the corresponding byte array.  To be parseable,
     * the string must begin with "0x" and contain only the
     * hexadecimal digits '0' through '9' and 'a' through 'f',
     * two for each byte.
     *
     * @type Creation
     * @param str A string with hexadecimal digits.
     * @exception NumberFormatException Thrown if the string contains
     *   other characters than those specified above, or an odd
     *   number of digits.
     */
    public static byte[] parseHexString(String str)
        throws NumberFormatException
    {
        // A null string throws NullPointerException, so hex-string constructors need non-null
        // arguments.
        if(str.startsWith("0x")) {
            // Sized from the full string including "0x": "0x1F2E" has length 6, giving 6/2-1 = 2
            // bytes.
            byte[] hashcode = new byte[str.length()/2-1];
            str = str.substring(2);            
            if (str.length() % 2 != 0)
                throw new NumberFormatException("Hex string has an odd number of digits.");
            int length = str.length();
            for(int i=0; i+1<length; i+=2) {
                // Upper-casing lets both 'a'-'f' and 'A'-'F' match; the prefix itself must be a
                // lower-case "0x".
                int c1 = hexDigitsS.indexOf(Character.toUpperCase(str.charAt(i)));
                int c2 = hexDigitsS.indexOf(Character.toUpperCase(str.charAt(i+1)));
                if(c1 == -1 || c2 == -1)
                    throw new NumberFormatException("Hex string contains non-hex digit.");
                // High nibble first: "1F" gives (1<<4)|15 = 0x1F.
                hashcode[i/2] = (byte)((c1<<4)|c2);
            }
            return hashcode;
        } else {
            throw new NumberFormatException("Hex string doesn't start with 0x");
        }
    }

    /** Overriding [java.lang.Object]. */
    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        if(getClass()!=obj.getClass())
            return false;
        JarFileId jf = (JarFileId)obj;
        // Name, version, hash algorithm and hash must be non-null here; signature fields may be
        // null and compare equal when both are null.
        return name.equals(jf.name) &&
            version.equals(jf.version) &&
            hashalg.equals(jf.hashalg) &&
            hashcodeEquals(jf.hashcode) &&
            (signatureName == jf.signatureName || (signatureName != null && signatureName.equals(jf.signatureName))) &&
            (signature == jf.signature || Arrays.equals(signature, jf.signature));
    }

    /**
     * Returns true if the hash codes of two jar file IDs are equal.
     */
    public boolean hashcodeEquals(byte[] hash)
    {
        // Compares contents, not identity; the argument must not be null.
        if(hashcode.length == hash.length) {
            for(int i=0; i<hashcode.length; ++i) {
                if(hashcode[i] != hash[i])
                    return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /** Overriding [java.lang.Object]. */
    public int hashCode()
    {
        // Null signature fields contribute 0, matching equals, which treats them as equal when
        // both are null.
        return
            name.hashCode() ^ version.hashCode() ^
            hashalg.hashCode() ^
            arrayHash(hashcode) ^
            (signatureName!=null?signatureName.hashCode():0) ^
            (signature!=null ?arrayHash(signature) :0);
    }

    /** Computes a hash code of a byte array. */
    private int arrayHash(byte[] arr)
    {
        // An empty array hashes to this seed.
        int res = 0xaaaaaaaa;
        for(int i=0; i<arr.length; ++i)
            res = ((res<<3) | (res>>>29)) ^ arr[i];
        return res;
    }

    /** Overriding [java.lang.Object]. */
    public String toString()
    {
        return "jarFileId:"+name+"/"+version+":"+"SigName="+signatureName+":"+hashalg+"@"+hashcodeToString();
    }

    private String hashcodeToString()
    {
        return hashcodeToString(hashcode);
    }

    /**
     * Returns a printable representation of a hash code in the byte array
     * <code>hashcode</code>.
     */
    public static String hashcodeToString(byte[] hashcode)
    {
        StringBuffer res = new StringBuffer();
        res.append("0x");
        for(int i=0; i<hashcode.length; ++i) {
            // The shift sign-extends negative bytes, so the mask keeps only the high nibble: byte
            // -1 prints "FF".
            res.append(hexDigits[hashcode[i] >> 4 & 0x0f]);
            res.append(hexDigits[hashcode[i] & 0x0f]);
        }
        // Output such as "0x1F2E" is accepted back by parseHexString.
        return res.toString();
    }

    /**
     * Returns a byte array that can be used to construct a new JarFileId containing
     * the equivalent of this one.
     @postcondition JarFileId.fromBytes(getBytes()).equals(this);
     */
    public byte[] getBytes
        ()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(200);
        TATPDataOutputStream tos = new TATPDataOutputStream(baos);
        try
        {
            // Serialization is delegated to the stream's own JarFileId format, which fromBytes
            // reads back.
            tos.writeJarFileId(this);
            tos.close();
        }
        catch (IOException e) {
            // An IOException is rethrown unchecked, so callers need not handle one here.
            throw new RuntimeException("Caught IOException "+e+
                                       "when this cannot happen [writing to "+
                                       "ByteArrayOutputStream]");
        }
        return baos.toByteArray();
    }

    //--------------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------------

    /**
     * @param name real or not URL of the jar file.
     * @param version version of the file.
     * @param hashalg hashing algorithm used to compute the hashcode below
     *   ('MD5' or 'SHA1')
     * @param hashcode hashcode of the jar file
     * @param signatureName name of algorithm used for signing the jar file
     *   ('dsa')
     * @param signature signature of the jar file
     */
    public JarFileId(
        String name,
        String version,
        String hashalg,
        byte[] hashcode,
        String signatureName,
        byte[] signature)
    {
        this.name = name;
        this.version = version;
        this.hashalg = hashalg;
        // The arrays are stored as given, not copied.
        this.hashcode = hashcode;
        this.signatureName = signatureName;
        this.signature = signature;
    }

    /**
     * @param name real or not URL of the jar file.
     * @param version version of the file.
     * @param hashalg hashing algorithm used to compute the hashcode below
     *   ('MD5' or 'SHA1')
     * @param hashcode hashcode of the jar file
     */
    public JarFileId(
        String name,
        String version,
        String hashalg,
        byte[] hashcode)
    {
        // Leaves both signature fields null, which equals and hashCode treat as "no signature".
        this(name, version, hashalg, hashcode, null, null);
    }

    /**
     * @param name real or not URL of the jar file.
     * @param version version of the file.
     * @param hashalg hashing algorithm used to compute the hashcode below
     *   ('MD5' or 'SHA1')
     * @param hashcodeStr hashcode of the jar file, written as a string of
     * hexadecimal digits.
     */
    public JarFileId(
        String name,
        String version,
        String hashalg,
        String hashcodeStr)
    {
        this(name, version, hashalg, parseHexString(hashcodeStr));
    }

    /**
     * @param name real or not URL of the jar file.
     * @param version version of the file.
     * @param hashalg hashing algorithm used to compute the hashcode below
     *   ('MD5' or 'SHA1')
     * @param hashcodeStr hashcode of the jar file, written as a string of
     *   hexadecimal digits.
     * @param signatureName name of algorithm used for signing the jar file
     *   ('dsa')
     * @param signatureStr signature of jarfile, written as a string of
     *   hexadecimal digits.
     */
    public JarFileId(
        String name,
        String version,
        String hashalg,
        String hashcodeStr,
        String signatureName,
        String signatureStr)
    {
        // Both hex strings must be non-null and start with "0x", or construction fails.
        this(
            name,
            version,
            hashalg,
            parseHexString(hashcodeStr),
            signatureName,
            parseHexString(signatureStr));
    }

}
