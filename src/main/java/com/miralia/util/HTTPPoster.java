/*
 * Sends an HTTP/1.0 POST over a plain socket and hands back the raw response stream. getPostResult
 * reads that stream to its end and joins the lines into one string.
 */
package com.miralia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

public class HTTPPoster {

  public final static int DEFAULT_PORT = 80;

  public static InputStream post(URL url, String body) throws IOException {
    int port = url.getPort();
    // A URL without an explicit port reports -1, so port 80 is used instead.
    if(port == -1) port = DEFAULT_PORT;

    System.out.println("Server: " + url.toExternalForm());
    Socket s = new Socket(url.getHost(), port);

    PrintWriter outs = new PrintWriter(s.getOutputStream());
    String fpath = url.getFile();
    // The request is made of the request line, a text/plain content type, a Content-length taken
    // from body.length(), a blank line and then the body.
    outs.print("POST " + fpath + " " + header + body.length() + nl + nl + body);
    outs.flush();
    // The returned stream is the socket's own, so the response still starts with the status line
    // and headers, and closing the stream closes the socket.
    return s.getInputStream();
  }

  public final static String nl = "\r\n"; // new line
  private final static String header = 
    "HTTP/1.0" + nl + "Content-type: text/plain" + nl + "Content-length: ";
  
  /**
   * Method POST
   * @return Returns all lines of the reply concatenated
   */
  public static String getPostResult(URL url, String query) throws IOException {
    String rc = "";
    BufferedReader bin = new BufferedReader(new InputStreamReader(post(url,query)) );
    String line;
    try {
      // Lines are joined with no separator, so the reply's line breaks are lost.
      while ((line = bin.readLine()) != null )
        rc += line;
    } finally {
      bin.close();
    }
    return rc;	
  }

  public static void main(String argv[]) {
    String query = "";
    URL url = null;
    try {
      url = new URL(
      "http://til.info.apple.com/techinfo.nsf/sherlock?searchview&query=sherlock&searchmax=5");
    } catch (MalformedURLException e) {
	System.out.println("Oops! malformed url...");
      System.exit(1);
    }
 
    System.out.println("Post result:\n");
    try {

      System.out.println(getPostResult(url, query));
    } catch (IOException e) {
      System.out.println("Could not connect to Apple.");
    }
  }
}
