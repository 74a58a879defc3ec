/*
 * Adapts Writer output to a JTextArea: every write overload turns its input into a String and
 * appends it to the wrapped area, and flush and close do nothing, so writes after close still
 * append.
 */
package com.miralia.util.gui;

import java.io.Writer;

import javax.swing.JTextArea;

/**
 * Extends the Writer class to provide a method of 
 * directly pushing output into a JTextArea.
 */

public class JTextAreaWriter extends Writer {
   

      protected JTextArea out;
      
      public void write(String str, int off, int len) {
          out.append(str.substring(off, off+len));
      }
      
      public void write(String str) {
          out.append(str);
      }

      public void write(char[] cbuf, int off, int len) {
          write (new String (cbuf), off, len);
      }

      public void write(char[] cbuf) {
          out.append (new String(cbuf));
      }

     /**
      * The cast keeps only the low 16 bits, so 0x10041 appends 'A'.
      */
     public void write(int c) {
          out.append (String.valueOf((char) c));
      }
  
      public void flush() { }

      public void close() { }

      public JTextAreaWriter(JTextArea wrappedOut) {
          out = wrappedOut;
      }

  }
