/*
 * Replacement for the IAIK SSL library's SSLContext (not served by any registry): the settings
 * shared by client and server contexts (random generator, cipher suites, TrustDecider). It builds
 * a JSSE javax.net.ssl.SSLContext for TLS 1.2 whose trust manager hands the peer's certificate
 * chain to the TrustDecider and whose key manager comes from the subclass.
 * Unlike the IAIK library: only TLS 1.2 is used, since TLS 1.3 carries no DSA certificates.
 */
package iaik.security.ssl;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509KeyManager;

/**
 * The settings common to SSLClientContext and SSLServerContext. The random generator and the
 * cipher suites are read when a socket is made; the TrustDecider and the certificates are read
 * during each handshake.
 */
public abstract class SSLContext
{
	/** The only protocol used. */
	static final String PROTOCOL = "TLSv1.2";

	private SecureRandom random;
	private CipherSuite[] suites;

	/** The decider asked about the peer's certificate chain. */
	TrustDecider trustDecider;

	/**
	 * Sets the random generator of the handshakes.
	 * @param random the generator, or null for the JSSE default.
	 */
	public void setRandomGenerator( SecureRandom random )
	{
		this.random = random;
	}

	/**
	 * Sets the cipher suites a connection may use.
	 * @param suites the suites, or null for the JSSE defaults.
	 */
	public void setEnabledCipherSuites( CipherSuite[] suites )
	{
		this.suites = suites;
	}

	/**
	 * @param host the host connected to, or null on the server side.
	 * @return the key manager of one socket.
	 */
	abstract X509KeyManager keyManager( String host );

	/**
	 * Builds a JSSE context from the current settings.
	 * @param host the host connected to, or null on the server side.
	 * @return the JSSE context.
	 * @throws SSLException if JSSE can't make a TLS 1.2 context.
	 */
	javax.net.ssl.SSLContext jsseContext( String host ) throws SSLException
	{
		try
		{
			javax.net.ssl.SSLContext c = javax.net.ssl.SSLContext.getInstance( PROTOCOL );
			c.init( new KeyManager[] { keyManager( host ) },
				new TrustManager[] { new DeciderTrustManager() }, random );
			return c;
		}
		catch (GeneralSecurityException e)
		{
			throw new SSLException( "Cannot set up TLS: " + e, e );
		}
	}

	/**
	 * @return the socket parameters: TLS 1.2 and the enabled suites.
	 */
	SSLParameters parameters()
	{
		SSLParameters p = new SSLParameters();
		p.setProtocols( new String[] { PROTOCOL } );
		if (suites != null)
		{
			String[] names = new String[suites.length];
			for (int i = 0; i < suites.length; i++)
				names[i] = suites[i].jsseName;
			p.setCipherSuites( names );
		}
		return p;
	}

	/**
	 * Hands the peer's chain to the TrustDecider. It is an X509ExtendedTrustManager so that JSSE
	 * adds no checks of its own: the decider alone decides.
	 */
	private class DeciderTrustManager extends X509ExtendedTrustManager
	{
		private void check( X509Certificate[] chain ) throws CertificateException
		{
			if (trustDecider == null)
				throw new CertificateException( "No TrustDecider set" );
			if (!trustDecider.isTrustedPeer( new SSLCertificate( chain ) ))
				throw new CertificateException( "Peer not trusted by the TrustDecider" );
		}

		public void checkClientTrusted( X509Certificate[] chain, String authType ) throws CertificateException
		{
			check( chain );
		}

		public void checkClientTrusted( X509Certificate[] chain, String authType, Socket s ) throws CertificateException
		{
			check( chain );
		}

		public void checkClientTrusted( X509Certificate[] chain, String authType, SSLEngine e ) throws CertificateException
		{
			check( chain );
		}

		public void checkServerTrusted( X509Certificate[] chain, String authType ) throws CertificateException
		{
			check( chain );
		}

		public void checkServerTrusted( X509Certificate[] chain, String authType, Socket s ) throws CertificateException
		{
			check( chain );
		}

		public void checkServerTrusted( X509Certificate[] chain, String authType, SSLEngine e ) throws CertificateException
		{
			check( chain );
		}

		public X509Certificate[] getAcceptedIssuers()
		{
			return new X509Certificate[0];
		}
	}
}
