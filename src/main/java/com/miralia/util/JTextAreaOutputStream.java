package com.miralia.util;

import java.io.OutputStream;

import javax.swing.JTextArea;

/**
 * A JTextArea OutputStream.
 */
public class JTextAreaOutputStream extends OutputStream {
	private JTextArea area;

	/**
	 * Write a byte as a character.
	 */
	public void write(int b) {
		// Each byte becomes one char, so multi-byte encodings such as UTF-8 are not decoded.
		area.append(String.valueOf((char) b));
	}
	
	/**
	 * Writes the bytes as characters in a single append.
	 */
	public void write(byte[] b, int off, int len) {
		// q is the last index, inclusive, capped to the array. For off=2 and len=3, q=4, so bytes
		// 2..4 are appended.
		int q = Math.min(b.length,off+len-1);
		StringBuffer sb = new StringBuffer(len);
		for (int i=off; i<=q; i++)
			sb.append((char) b[i]);
		area.append(sb.toString());
	}

    public JTextAreaOutputStream(JTextArea area) {
		this.area = area;
    }
}
