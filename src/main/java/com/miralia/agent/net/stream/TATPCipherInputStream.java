package com.miralia.agent.net.stream;

import com.miralia.util.LogTopic;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
   Reads and deciphers data written by a TATPCipherOutputStream.
*/
public class TATPCipherInputStream extends FilterInputStream implements TATPCipherConstants {
    private static LogTopic debug = new LogTopic("TATPCipherInputStream1");

    byte[] intBuffer;
    int index, used;

    boolean firstBlock = true;
    boolean eof = false;

	int bytesRead = 0;

    /**
       Close input stream by closing the underlying stream.

       @precondition       isOpen()
       @postcondition      true
    */
    public void close() throws IOException {
	in.close();
    }

	/** Filler block that follows every buffer; it is read and discarded. */
	byte[] bugStuffBuffer;

	private void readFully(byte[] b) throws IOException {
		int offset = 0;
		while (offset < b.length) {
			debug.println("Going to read " + (b.length - offset) + " bytes");
			int count = in.read(b, offset, b.length - offset);
			debug.println("Just read " + count + " bytes.");
			if (count <= 0)
				throw new EOFException("Premature EOF halfway a block: " + count);
			offset += count;
			bytesRead += count;
		}
	}

    /**
       Fill next block.

       @precondition       true
       @postcondition      true
       @throws             IOException
    */
    private void fillbuffer() throws IOException {
		if (firstBlock) {
			firstBlock = false;
		} else {
			readFully(bugStuffBuffer);
		}
		used = in.read();
		debug.println("Starting to receive new buffer");
		if (used == -1) {
			used = 0;
			eof = true;
			debug.println("End of stream reached");
		} else {
			this.bytesRead++;
			int offset = 0;
			while (offset < intBuffer.length) {
				int bytesToRead = intBuffer.length - offset;
				debug.println("Going to read " + bytesToRead + " bytes");
				int bytes = in.read(intBuffer, offset, bytesToRead);
				debug.println("Just read " + bytes + " bytes.");
				if (bytes <= 0)
					throw new EOFException("Premature EOF halfway a block: " + bytes);
				offset += bytes;
				this.bytesRead += bytes;
			}
			index = 0;
			debug.println("Finished receiving new buffer");
		}
    }

    /**
       Read next byte.

       @precondition       true
       @postcondition      true
       @throws             IOException
       @query
    */
    public int read() throws IOException {
		while (index == used && !eof) {
			fillbuffer();
		}
		return eof ? -1 : intBuffer[index++] & 0xff;
    }

    /**
       Read a number of bytes.

       @precondition       true
       @postcondition      true
       @throws             IOException
       @query
    */
    public int read(byte[] b, int off, int len) throws IOException {
		int result = 0;
		if (eof) {
			return  -1;
		}
		while (len > 0 && !eof) {
			int bytesInBuffer = used - index;
			if (len > bytesInBuffer) {
				System.arraycopy(intBuffer, index, b, off, bytesInBuffer);
				off += bytesInBuffer;
				len -= bytesInBuffer;
				result += bytesInBuffer;
				do {
					fillbuffer();
				} while (used == 0 && !eof);
			} else {
				System.arraycopy(intBuffer, index, b, off, len);
				index += len;
				result += len;
				break;
			}
		}
		return  result;
    }    

    /**
       Read an array of bytes.

       @precondition       true
       @postcondition      true
       @throws             IOException
       @query
    */
    public int read(byte[] b) throws IOException {
	return read(b, 0, b.length);
    }

    public String toString() {
		return  "TATPCipherInputStream1: bytes read from enclosed stream = " + bytesRead;
    }

    /**
       Constructor is given a stream and a cipher.
       The block size for the cipher is used.

       @param in A stream from which ciphered text may be read.
       @param c  The cipher with which ciphered text should be deciphered.
       @param blocks An integer denoting the number of cipher blocks that
                     should be read at the time.

       @precondition       true
       @postcondition      isOpen(),
       @throws             IllegalArgumentException
       @completion         late
    */
    public TATPCipherInputStream(InputStream in, Cipher c, int blocks) {
		super(new CipherInputStream(in, c));
		// One byte of each buffer holds the fill count, so the payload
		// is one byte short of a whole number of cipher blocks.
		int blockSize = c.getBlockSize();
		if (blockSize == 0) {
			throw new IllegalArgumentException("Cannot work with stream-ciphers, I need a blockcipher");
		}
		intBuffer = new byte[blocks * blockSize - 1];
		bugStuffBuffer = new byte[blockSize];
		used = 0;
		index = 0;
    }
}
