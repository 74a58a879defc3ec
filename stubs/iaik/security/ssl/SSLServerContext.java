/*
 * Replacement for the IAIK SSL library's SSLServerContext (not served by any registry): the
 * settings of incoming connections. Its JSSE key manager serves the chain and key given to
 * setDSACertificate; client certificates go to the ServerTrustDecider.
 * Unlike the IAIK library: JSSE has no DH parameters per context (it uses its own groups of 2048 bits or
 * more), so setDHParameter keeps the value unused. The certificate types and authorities given
 * to setRequireClientCertificate are not sent: the request names no authorities.
 */
package iaik.security.ssl;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.crypto.spec.DHParameterSpec;
import javax.net.ssl.X509KeyManager;

/**
 * The settings of server connections (see {@link SSLServerSocket}).
 */
public class SSLServerContext extends SSLContext
{
	private X509Certificate[] chain;
	private PrivateKey key;
	private DHParameterSpec dhParameter;

	/** Whether client certificates are required. */
	boolean requireClientCertificate;

	/**
	 * Sets the decider asked about client certificates.
	 * @param decider the decider.
	 */
	public void setTrustDecider( ServerTrustDecider decider )
	{
		trustDecider = decider;
	}

	/**
	 * Sets the server's DSA certificate chain and private key.
	 * @param chain the chain, the server's certificate first.
	 * @param key the private key of the server's certificate.
	 * @throws CertificateException if the chain is null or empty.
	 */
	public void setDSACertificate( X509Certificate[] chain, PrivateKey key ) throws CertificateException
	{
		if (chain == null || chain.length == 0)
			throw new CertificateException( "No certificate chain" );
		this.chain = chain;
		this.key = key;
	}

	/**
	 * Kept but unused: JSSE chooses the DH group itself.
	 * @param dhParameter the DH parameters.
	 */
	public void setDHParameter( DHParameterSpec dhParameter )
	{
		this.dhParameter = dhParameter;
	}

	/**
	 * Makes the handshake fail unless the client sends a certificate, which the decider must
	 * then accept.
	 * @param certificateTypes the accepted certificate types (not sent; see the file comment).
	 * @param authorities the accepted authorities (not sent; see the file comment).
	 */
	public void setRequireClientCertificate( byte[] certificateTypes, Principal[] authorities )
	{
		requireClientCertificate = true;
	}

	X509KeyManager keyManager( String host )
	{
		return new ServerKeyManager();
	}

	/**
	 * Serves the chain and key given to setDSACertificate.
	 */
	private class ServerKeyManager implements X509KeyManager
	{
		private static final String ALIAS = "server";

		public String chooseServerAlias( String keyType, Principal[] issuers, Socket socket )
		{
			return chain == null ? null : ALIAS;
		}

		public X509Certificate[] getCertificateChain( String alias )
		{
			return ALIAS.equals( alias ) ? chain : null;
		}

		public PrivateKey getPrivateKey( String alias )
		{
			return ALIAS.equals( alias ) ? key : null;
		}

		public String[] getServerAliases( String keyType, Principal[] issuers )
		{
			return null;
		}

		public String[] getClientAliases( String keyType, Principal[] issuers )
		{
			return null;
		}

		public String chooseClientAlias( String[] keyTypes, Principal[] issuers, Socket socket )
		{
			return null;
		}
	}
}
