/*
 * Replacement for the IAIK SSL library's SSLSocket (not served by any registry): wraps a JSSE
 * javax.net.ssl.SSLSocket speaking TLS 1.2 and hands on the socket calls the project makes.
 * Unlike the IAIK library: it is not a java.net.Socket; it has only the socket methods the project calls.
 */
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * One end of a TLS 1.2 connection. A client socket does its handshake in the constructor; a
 * socket from {@link SSLServerSocket#accept} does it on its first read or write. A failed
 * handshake (also a TrustDecider answering false) surfaces as a javax.net.ssl.SSLException,
 * an IOException.
 */
public class SSLSocket
{
	private javax.net.ssl.SSLSocket socket;

	/**
	 * Connects to a server and does the handshake.
	 * @param host the server's host.
	 * @param port the server's port.
	 * @param context the client settings.
	 * @throws IOException if the connection or the handshake fails.
	 */
	public SSLSocket( String host, int port, SSLClientContext context ) throws IOException
	{
		socket = (javax.net.ssl.SSLSocket)context.jsseContext( host ).getSocketFactory().createSocket( host, port );
		try
		{
			socket.setSSLParameters( context.parameters() );
			socket.startHandshake();
		}
		catch (IOException e)
		{
			socket.close();
			throw e;
		}
	}

	/**
	 * Wraps a socket accepted by an SSLServerSocket.
	 * @param socket the accepted socket.
	 */
	SSLSocket( javax.net.ssl.SSLSocket socket )
	{
		this.socket = socket;
	}

	/**
	 * @return the stream of data from the peer.
	 * @throws IOException if the socket is closed.
	 */
	public InputStream getInputStream() throws IOException
	{
		return socket.getInputStream();
	}

	/**
	 * @return the stream of data to the peer.
	 * @throws IOException if the socket is closed.
	 */
	public OutputStream getOutputStream() throws IOException
	{
		return socket.getOutputStream();
	}

	/**
	 * Closes the connection.
	 * @throws IOException if closing fails.
	 */
	public void close() throws IOException
	{
		socket.close();
	}

	/**
	 * @return the peer's address.
	 */
	public InetAddress getInetAddress()
	{
		return socket.getInetAddress();
	}

	/**
	 * @return the peer's port.
	 */
	public int getPort()
	{
		return socket.getPort();
	}

	/**
	 * @param timeout the read timeout in milliseconds, 0 for none.
	 * @throws SocketException if the option can't be set.
	 */
	public void setSoTimeout( int timeout ) throws SocketException
	{
		socket.setSoTimeout( timeout );
	}

	/**
	 * @param on whether close waits for unsent data.
	 * @param linger how long close waits, in seconds.
	 * @throws SocketException if the option can't be set.
	 */
	public void setSoLinger( boolean on, int linger ) throws SocketException
	{
		socket.setSoLinger( on, linger );
	}

	/**
	 * @param on true to disable Nagle's algorithm.
	 * @throws SocketException if the option can't be set.
	 */
	public void setTcpNoDelay( boolean on ) throws SocketException
	{
		socket.setTcpNoDelay( on );
	}
}
