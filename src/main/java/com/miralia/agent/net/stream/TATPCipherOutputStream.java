package com.miralia.agent.net.stream;

import com.miralia.util.LogTopic;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
   Ciphers data in fixed-size buffers and writes it to the underlying stream.
*/
public class TATPCipherOutputStream extends FilterOutputStream implements TATPCipherConstants {
    private static LogTopic debug = new LogTopic("TATPCipherOutputStream1");

    byte[] intBuffer;
    byte[] bugStuffBuffer;
    int used;

    /**
       Write a byte.

       @precondition       true
       @postcondition      true
       @throws             IOException
    */
    public void write(int b) throws IOException {
	if (used == intBuffer.length) {
	    flushbuffer();
	}
	intBuffer[used++] = (byte)b;
    }

    /**
       Write an array of bytes.

       @precondition       true
       @postcondition      true
       @throws             IOException
    */
    public void write(byte[] b, int off, int len) throws IOException {
	debug.println("Write called");
	while (len > 0) {
	    int spaceInBuffer = intBuffer.length - used;
	    if (len > spaceInBuffer) {
		System.arraycopy(b, off, intBuffer, used, spaceInBuffer);
		used += spaceInBuffer;
		flushbuffer();
		off += spaceInBuffer;
		len -= spaceInBuffer;
	    } else {
		System.arraycopy(b, off, intBuffer, used, len);
		used += len;
		break;
	    }
	}
    }
    
    /**
       Write entire byte array.

       @precondition true
       @postcondition true
       @throws IOException
    */
    public void write(byte[] b) throws IOException {
	write(b, 0, b.length);
    }

    /**
       Flush complete stream as well as the underlying stream.

       @precondition       true
       @postcondition      true
       @throws             IOException
    */
    public void flush() throws IOException {
	flushbuffer();
	out.flush();
	debug.println("Flush called");
    }

    /**
       Close stream by flushing and closing it.

       @precondition       isOpen()
       @postcondition      not isOpen()
       @throws             IOException
    */
    public void close() throws IOException {
	flushbuffer();
	out.close();
    }

    /**
       Flush the current cipher block.
       This writes the current filledness followed by the current block followed by a filler block to the stream.

       @precondition       true
       @postcondition      true
       @throws             IOException
    */
    private void flushbuffer() throws IOException {
	out.write(used);
	out.write(intBuffer, 0, intBuffer.length);
	out.write(bugStuffBuffer);
	out.flush();
	used = 0;
    }
    
    /**
       Constructor is given a stream and a cipher.
       The block size for the cipher is used.

       @param out A stream to write ciphered text on.
       @param c  The cipher with which plaintext will be ciphered.
       @param blocks An integer denoting the number of cipher blocks that
                     should be written at the time.

       @precondition       true
       @postcondition      isOpen()
       @throws             IllegalArgumentException
       @completion         late
    */
    public TATPCipherOutputStream(OutputStream out, Cipher c, int blocks) {
	super(new CipherOutputStream(out, c));
	int blockSize = c.getBlockSize();
	if (blockSize == 0) {
	    throw new IllegalArgumentException("Cannot work with stream-ciphers, I need a blockcipher");
	}
	intBuffer = new byte[blocks * blockSize - 1];
	bugStuffBuffer = new byte[blockSize];
	used = 0;
    }
}
