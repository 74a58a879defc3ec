package com.miralia.agent.store;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * This simple class stores an arbitrary value suitable for use as a key
 * in an index around a Map data structure. The class is generalized as a
 * holder for a byte array. It is constructed from a byte array, or it can be
 * constructed from a String, where the latter will be converted using the
 * ISO 8859-1 encoding (or the platform encoding if that is not available).
 * The rep is the indexing byte array itself.
 */
public class SimpleIndexKey implements IndexKey
{
    /**
     * Held without copying, so changing the caller's array afterwards changes equals and hashCode
     * of a key already stored in a map.
     */
    private byte [] keyrep;

    /**
     * Just expose the rep, no copying, no processing
     */
    public byte [] getIndexKey() {
        return keyrep;
    }

    /**
     * Defined the "nice" algorithm for this:
     * if obj is null or from a different class, return false.
     * if both are of the same class, then they are equal if each has
     * bytes identical to the other's.
     */
    public boolean equals(Object k) {
        // Classes are compared exactly, so a subclass instance never equals a plain
        // SimpleIndexKey.
        if (k == null || k.getClass() != this.getClass()) {
            return false;
        }
        SimpleIndexKey that = (SimpleIndexKey)k;
        // Arrays.equals(x==null && y==null) returns true
        return (Arrays.equals(this.keyrep, that.keyrep));
    }

    /**
     * Crude implementation, just produce composite of byte values.
     * Usually indexing will be based on (some slice of) the HashCode value.
     */
    public int hashCode() {
        final byte[] ba = keyrep;
        // An empty array hashes to this seed. For the single byte 0x41, rotating gives 0xaaaaaa0a
        // and the XOR gives 0xaaaaaa4b.
        int rvalue = 0x0aaaaaaa;

        for(int i=0;i< ba.length;i++) {
            // left shift by one byte, overflow off and reinserted
            rvalue = (rvalue << 8) | (rvalue >>> (32-8)) ;
            // The byte is sign-extended, so a negative value also flips the upper 24 bits.
            rvalue ^= ba[i];
        }
        return rvalue;
    }

    public SimpleIndexKey(byte [] x) {
        keyrep = x;
    }

    /**
     * Rather than rely on the platform get byte[] for the string,
     * use an arbitrary standardized encoding (subset of 8859).
     */
    public SimpleIndexKey(String x) {
        try {
            // ISO 8859-1 maps each char to exactly one byte, so the key is as long as the string.
            keyrep = x.getBytes("ISO8859-1");
        }
        catch (UnsupportedEncodingException e) {
            // last ditch effort: fall back to the platform encoding
            keyrep = x.getBytes();
        }
    }
}
