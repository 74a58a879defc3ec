package com.miralia.toolkit;

/**
 * An exception to mark an non-availability of a port.
 */
public class PortInUseException extends EnvironmentException
{
	/**
	 * The port that is not available.
	 */
	private int port = 0;
	
	/**
	 * Returns the port number that was not available.
	 * @return the port number
	 */
	public int getPort()
	{
		return port;
	}
	
	/**
	 * Construct the Exception using the port number.
	 * @param port The port number.
	 */
	public PortInUseException(int port)
	{
		// The default message includes the port; for example, port 8080 gives "Port 8080 is
		// already used."
		this(port,"Port " + port + " is already used.");
	}
	
	/**
	 * Construct the Exception using the port number and
	 * additional message information.
	 * @param port The port number.
	 * @param msg The exception message.
	 */
	public PortInUseException(int port, String msg)
	{
		super(msg);
		this.port = port;
	}

}
