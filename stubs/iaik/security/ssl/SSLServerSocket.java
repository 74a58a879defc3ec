/*
 * Replacement for the IAIK SSL library's SSLServerSocket (not served by any registry): wraps a
 * JSSE javax.net.ssl.SSLServerSocket speaking TLS 1.2 whose accepted sockets are handed on as
 * SSLSockets.
 * Unlike the IAIK library: it is not a java.net.ServerSocket; it has only the methods the project calls.
 */
package iaik.security.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * A listening socket for TLS 1.2 connections. The context's random generator, cipher suites
 * and client certificate requirement are read once, here; its certificate and TrustDecider at
 * each handshake.
 */
public class SSLServerSocket
{
	private javax.net.ssl.SSLServerSocket socket;

	/**
	 * Listens on a port of all local addresses.
	 * @param port the port.
	 * @param backlog the length of the queue of connections not yet accepted.
	 * @param context the server settings.
	 * @throws IOException if the port can't be bound.
	 */
	public SSLServerSocket( int port, int backlog, SSLServerContext context ) throws IOException
	{
		this( port, backlog, null, context );
	}

	/**
	 * Listens on a port of one local address.
	 * @param port the port.
	 * @param backlog the length of the queue of connections not yet accepted.
	 * @param bindAddress the local address, or null for all.
	 * @param context the server settings.
	 * @throws IOException if the port can't be bound.
	 */
	public SSLServerSocket( int port, int backlog, InetAddress bindAddress, SSLServerContext context ) throws IOException
	{
		socket = (javax.net.ssl.SSLServerSocket)context.jsseContext( null ).getServerSocketFactory()
			.createServerSocket( port, backlog, bindAddress );
		socket.setSSLParameters( context.parameters() );
		socket.setNeedClientAuth( context.requireClientCertificate );
	}

	/**
	 * Waits for a connection. Its handshake happens on its first read or write.
	 * @return the new connection.
	 * @throws IOException if accepting fails; a java.net.SocketTimeoutException when the
	 *                     timeout passes.
	 */
	public SSLSocket accept() throws IOException
	{
		return new SSLSocket( (javax.net.ssl.SSLSocket)socket.accept() );
	}

	/**
	 * @param timeout how long accept waits, in milliseconds, 0 for ever.
	 * @throws SocketException if the option can't be set.
	 */
	public void setSoTimeout( int timeout ) throws SocketException
	{
		socket.setSoTimeout( timeout );
	}

	/**
	 * Stops listening.
	 * @throws IOException if closing fails.
	 */
	public void close() throws IOException
	{
		socket.close();
	}
}
