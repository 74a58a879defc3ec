package com.miralia.agent.net;

public class ConnectionContainer extends GenericResourceContainer {

	/**
	 * Gets an idle connection from the container.
	 *
	 * @return the connection if successful, <code>null</code> otherwise
	 */
	public synchronized Connection lockIdleConnection()
	{
		for( int i=0; i<numberOfResources; i++ )
		{
			// a ssl connection may be a new connection - not yet 
			// initialized 
			if(
				resourceBusy[i]==false
				&&
				((Connection)resources[i]).isInitializable() == true
			)
			{
				resourceBusy[i] = true;
				return (Connection)resources[i];
			}
		}
			return null;
	}

	public ConnectionContainer
	(
		ConnectionManager parent,
		int numberOfResources,
		NetworkSecurityContext context
	)
	{
		super( numberOfResources );
		resources = new Connection[numberOfResources];
		for( int i = 0; i<numberOfResources; i++ )
		{
			resources[i] =
				new Connection
					( parent, context );
		}
	}
}
