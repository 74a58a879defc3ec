package com.miralia.agent.net;

import com.miralia.util.LogTopic;

import iaik.security.ssl.SSLServerSocket;
import iaik.security.ssl.SSLSocket;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.SocketException;

public class ConnectionAcceptor implements Runnable {
	private static LogTopic debug = new LogTopic( "ConnectionAcceptor" );
	
	static final int BACKLOG = 20;

	ReassignableThread listenThread;
	InetAddress bindAddress;
	int bindPort;
	volatile boolean shouldTerminate = false;

	volatile SSLServerSocket listenSocket;
	ConnectionManager parent;
	NetworkSecurityContext securityContext;

	void initSocket()
	{
		while (shouldTerminate==false)
		{
			try
			{
				if (bindAddress == null)
				{
					listenSocket =
						new SSLServerSocket(
							bindPort,
							BACKLOG,
							securityContext.getServer2ServerContext());
				}
				else
				{
					listenSocket =
						new SSLServerSocket(
							bindPort,
							BACKLOG,
							bindAddress,
							securityContext.getServer2ServerContext());
				}
				return;
			}
			catch (IOException e)
			{
				debug.println("Binding failed, trying again after some sleep.. " + e);
				try
				{
					Thread.currentThread().sleep(2000);
				}
				catch (InterruptedException ignore)
				{
					// interruption is ignored; the loop checks shouldTerminate
				}
			}
		}
	}

	public void run()
	{
		debug.println("Starting run-loop");
		boolean ignoreSTE = false;
		while( shouldTerminate == false )
		{
			try
			{
				if (ignoreSTE==false)
					debug.println("Waiting for new socket");
					
				ignoreSTE = false;
				SSLSocket sock =
					(SSLSocket)listenSocket.accept();
				debug.println("New socket was accepted!");
				// 4: accepted-connection work
				WorkItem enterJob =
					new WorkItem
						( WorkItem.HANDLE_INCOMING, sock );
				parent.getWorkQueue().enter( enterJob );
			}
			catch( InterruptedIOException e )
			{
				ignoreSTE = true;
			}
			catch( IOException e )
			{
				// expected when socket get killed
				try
				{
					listenSocket.close();
				}
				catch( IOException e2 )
				{
				}
				debug.println("Exception in accept: " + e);
				initSocket();
			}
		}
		try
		{
			listenSocket.close();
		}
		catch( IOException e )
		{
		}
		debug.println("run-loop terminated, listen socket closed");
	}

	/**
	 * @return true if thread is not running, false if it is continuing to operate in background
	 * including allowances for the threads ability to lazily quit.
	 */
	public boolean isShutdown()
	{
		return listenThread.isRunning()==false;
	}

	/**
	 * Reaps the thread used by the shutdown acceptor. It is only available
	 * for reaping if it has terminated, otherwise <code>null</code> is returned
	 * without any action taken.
	 *
	 * @return the thread on success <code>null</code> otherwise.
	 * @see #isShutdown
	 */
	public ReassignableThread reapThread()
	{
		if( isShutdown() == true )
		{
			ReassignableThread thread = listenThread;
			listenThread = null;
			return thread;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Shuts operation down for this acceptor, closing the
	 * sockets and terminating the listener thread.
	 */
	public void shutdown()
	{
		debug.println("Received shutdown...");
		
		if (listenThread==null)
			throw new IllegalStateException("ConnectionAcceptor was already shut down");
		
		shouldTerminate = true;
		listenThread.interrupt();
		try
		{
			listenSocket.close();
		}
		catch( IOException e )
		{
		}
	}

	protected void finalize()
	{
		shutdown();
	}

	public ConnectionAcceptor
	(
		ConnectionManager parent,
		InetAddress bindAddress,
		int bindPort,
		ReassignableThread listenThread,
		NetworkSecurityContext securityContext
	)
	{
		this.securityContext = securityContext;
		synchronized( listenThread )
		{
			if( listenThread.isRunning() == true )
			{
				throw new IllegalArgumentException("Thread is busy");
			}
			this.parent = parent;
			this.listenThread = listenThread;
			this.bindAddress = bindAddress;
			this.bindPort = bindPort;
	
			initSocket();
			try
			{
				listenSocket.setSoTimeout( 5000 );
			}
			catch( SocketException e )
			{
				debug.println("listenSocket doesn't want to setSoTimeout()");
			}
			this.listenThread.setTarget( this );
			this.listenThread.start();
		}
	}

	public ConnectionAcceptor
	(
		ConnectionManager parent,
		InetAddress bindAddress,
		int bindPort,
		NetworkSecurityContext context
	)
	{
		this( parent, bindAddress, bindPort, new ReassignableThread(), context );
	}
}
