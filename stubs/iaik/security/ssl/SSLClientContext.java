/*
 * Replacement for the IAIK SSL library's SSLClientContext (not served by any registry): the
 * settings of outgoing connections. Its JSSE key manager takes the client certificate and key
 * from the ClientTrustDecider when the server asks for them.
 */
package iaik.security.ssl;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509KeyManager;

/**
 * The settings of client connections (see {@link SSLSocket}).
 */
public class SSLClientContext extends SSLContext
{
	/**
	 * Sets the decider asked about the server's certificate and for the client's own
	 * certificate.
	 * @param decider the decider.
	 */
	public void setTrustDecider( ClientTrustDecider decider )
	{
		trustDecider = decider;
	}

	X509KeyManager keyManager( String host )
	{
		return new ClientKeyManager( host );
	}

	/**
	 * The key manager of one client socket: asks the decider once for the certificate.
	 */
	private class ClientKeyManager implements X509KeyManager
	{
		private static final String ALIAS = "client";
		private String host;
		private boolean asked;
		private SSLCertificate cert;
		private ClientTrustDecider decider;

		ClientKeyManager( String host )
		{
			this.host = host;
		}

		public String chooseClientAlias( String[] keyTypes, Principal[] issuers, Socket socket )
		{
			if (!asked)
			{
				asked = true;
				decider = (ClientTrustDecider)trustDecider;
				if (decider != null)
				{
					ByteArrayOutputStream types = new ByteArrayOutputStream();
					List<String> names = Arrays.asList( keyTypes );
					if (names.contains( "RSA" )) types.write( 1 );
					if (names.contains( "DSA" )) types.write( 2 );
					if (names.contains( "EC" )) types.write( 64 );
					cert = decider.getCertificate( types.toByteArray(),
						issuers == null ? new Principal[0] : issuers, host );
				}
			}
			if (cert == null || cert.getCertificateChain() == null || cert.getCertificateChain().length == 0)
				return null;
			return ALIAS;
		}

		public X509Certificate[] getCertificateChain( String alias )
		{
			return ALIAS.equals( alias ) && cert != null ? cert.getCertificateChain() : null;
		}

		public PrivateKey getPrivateKey( String alias )
		{
			return ALIAS.equals( alias ) && cert != null ? decider.getPrivateKey() : null;
		}

		public String[] getClientAliases( String keyType, Principal[] issuers )
		{
			return null;
		}

		public String[] getServerAliases( String keyType, Principal[] issuers )
		{
			return null;
		}

		public String chooseServerAlias( String keyType, Principal[] issuers, Socket socket )
		{
			return null;
		}
	}
}
