package com.miralia.agent.net;

import com.miralia.util.LogTopic;
import com.miralia.util.SecureRandomFactory;
import com.miralia.util.MiraliaResource;

import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLServerContext;
import iaik.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.crypto.spec.DHParameterSpec;

public class BasicNetworkSecurityContext implements NetworkSecurityContext
{
	private static LogTopic debug = new LogTopic( "BasicNetworkSecurityContext" );

	public static final String CA_CERT               = "NetworkSecurity.CA_CERT";
	public static final String MY_SERVER_CERT        = "NetworkSecurity.MY_SERVER_ENTRY";
	public static final String MY_SERVER_PRIVKEY     = "NetworkSecurity.MY_SERVER_ENTRY";
	public static final String MY_HOME_CERT          = "NetworkSecurity.MY_HOME_ENTRY";
	public static final String MY_HOME_PRIVKEY       = "NetworkSecurity.MY_HOME_ENTRY";
	public static final String MY_HOMEKEY_PASS       = "HOMEPASS";
	public static final String KEYSTORE_PASS         = "NOPASSWORD";
	public static final String KEYSTORE_LOC          = "data/keystore.server";

	private SSLServerContext server2serverContext = new SSLServerContext();
	private SSLServerContext home2serverContext = new SSLServerContext();
	private SSLClientContext clientContext = new SSLClientContext();

	private String password;
	private KeyStore keystore;
	private PrivateKey networkPrivateKey;
	private X509Certificate [] networkCertificateChain;
	private X509Certificate [] networkHomeCertificateChain;
	private X509Certificate [] trustedServerCACertificates;

	private SecureRandom randomgen;

	private boolean isTrustedServer;

	private boolean initServerPrivateKeyOnce()
	{
		try
		{
			networkPrivateKey =
				(PrivateKey)keystore.getKey
					( MY_SERVER_PRIVKEY, password.toCharArray() );
			return true;
		}
		catch (Exception e)
		{
			if(!password.equals(""))
			{
				debug.println("Couldn't get server private key: " + e);
			}
			networkPrivateKey = null;
			return false;
		}
	}

	private void initServerPrivateKey()
	{
		for (;;)
		{
			if (password.equals(""))
				password = new PasswordDialog().getPassword();
			if (initServerPrivateKeyOnce()) break;
			password = "";
		}
	}

	private void initPrivateKey()
	{
		if( isTrustedServer )
		{
			initServerPrivateKey();
		}
		else
		{
			try
			{
				networkPrivateKey =
					(PrivateKey)keystore.getKey
						( MY_HOME_PRIVKEY, MY_HOMEKEY_PASS.toCharArray() );
			}
			catch (Exception e)
			{
				debug.println("Couldn't get homeplatform private key: " + e);
				networkPrivateKey = null;
			}
		}
	}

	private void initDefaultSSLContexts()
	{
		initSSLServer2ServerContext(server2serverContext);
		initSSLHome2ServerContext(home2serverContext);
		initSSLClientContext(clientContext);
	}

	/**
	 * if deployed as a server within PamLAN, this flag will indicate
	 * wether this is known as a trusted PamLAN server platform.
	 * @return whether we're running as a trusted server agent platform
	 */
	public boolean isTrustedServer()
	{
		return isTrustedServer;
	}

	/**
	 * @return the private key used when communicating with
	 * peers in the PamLAN network
	 */
	public PrivateKey getNetworkPrivateKey()
	{
		return networkPrivateKey;
	}

	/**
	 * @return the server certificate chain used when communicating
	 * with clients in the PamLAN network.
	 */
	public X509Certificate[] getNetworkCertificateChain()
	{
		return networkCertificateChain;
	}

	public X509Certificate[] getNetworkHomeCertificateChain()
	{
		return networkHomeCertificateChain;
	}

	/**
	 * @return all trusted server root certificates as an array.
 	 *         result is guaranteed to be <code>!null</code>
	 */
	public X509Certificate[] getTrustedServerCACertificates()
	{
		return trustedServerCACertificates;
	}

	/**
	 * Prepares an SSLServerContext according to our local policies
	 * surrounding the use of SSL within direct server<->server
	 * communication. This means that client authentication is mandatory
	 * for this context.
	 *
	 * @param context the context to be initialized
	 */
	public void initSSLServer2ServerContext(SSLServerContext context)
	{
		initSSLServerContext(context);

		// certificate type 2: dss_sign
		byte     [] clientCertificateTypes = {2};

		X509Certificate[] trustedServerCAs = getTrustedServerCACertificates();
		Principal[] principals = new Principal[trustedServerCAs.length];
		for(int i=0; i< trustedServerCAs.length; i++)
		{
			principals[i] = trustedServerCAs[i].getSubjectDN();
		}
		context.setRequireClientCertificate
			( clientCertificateTypes, principals );
		context.setTrustDecider(new TATPServerTrustDecider.Server2Server(this));
	}

	/**
	 * Prepares an SSLServerContext according to our local policies
	 * surrounding the use of SSL within direct home platform<->server
	 * communication. Client authentication is not required
	 * for this context.
	 *
	 * @param context the context to be initialized
	 */
	public void initSSLHome2ServerContext(SSLServerContext context)
	{
		initSSLServerContext(context);
		context.setTrustDecider(new TATPServerTrustDecider.Home2Server(this));
	}

	private void initSSLContext( SSLContext context )
	{
		context.setRandomGenerator(randomgen);
	}

	/**
	 * Prepares an SSLClientContext according to our local policies
	 * surrounding the use of SSL within PamLAN.
	 *
	 * @param context the context to be initialized
	 */
	public void initSSLClientContext(SSLClientContext context)
	{
		initSSLContext(context);
		initClientCipherSuite(context);
		context.setTrustDecider(new TATPClientTrustDecider(this));
	}

	private void initServerCipherSuite( SSLContext context )
	{
		CipherSuite [] suites = new CipherSuite []
			{
				CipherSuite.SSL_DHE_DSS_WITH_DES_CBC_SHA,
				CipherSuite.SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA
			};
		context.setEnabledCipherSuites(suites);
	}

	private void initClientCipherSuite( SSLContext context )
	{
		CipherSuite [] suites = new CipherSuite []
			{
				CipherSuite.SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA,
			};
		context.setEnabledCipherSuites(suites);
	}

	private void initSSLServerContext(SSLServerContext context)
	{
		initSSLContext( context );
		initServerCipherSuite( context );

		try
		{
			context.setDSACertificate
			(
				getNetworkCertificateChain(),
				getNetworkPrivateKey()
			);

			// the 2048-bit MODP group of RFC 3526 (group 14)
			BigInteger modp2048 = new BigInteger(
					"FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD1" +
					"29024E088A67CC74020BBEA63B139B22514A08798E3404DD" +
					"EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245" +
					"E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED" +
					"EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3D" +
					"C2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F" +
					"83655D23DCA3AD961C62F356208552BB9ED529077096966D" +
					"670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B" +
					"E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9" +
					"DE2BCBF6955817183995497CEA956AE515D2261898FA0510" +
					"15728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);
			context.setDHParameter(
				new DHParameterSpec(
					modp2048,
					BigInteger.valueOf(2)));
		}
		catch (CertificateException e)
		{
			throw new RuntimeException
				( "A valid certificate, though required by the server software, was not available" );
		}
	}

	/**
	 * @return the SSLServerContext for communicating directly with
	 * other servers in the PamLAN.
	 */
	public SSLServerContext getServer2ServerContext()
	{
		return server2serverContext;
	}

	/**
	 * @return the SSLServerContext for communicating directly with
	 * home platforms in the PamLAN.
	 */
	public SSLServerContext getHome2ServerContext()
	{
		return home2serverContext;
	}

	/**
	 * @return the SSLClientContext for communicating directly with
	 * servers in the PamLAN.
	 */
	public SSLClientContext getClientContext()
	{
		return clientContext;
	}

	/**
	 * Calls the main constructor with the default keystore, an empty
	 * password and the default secure random generator.
	 * @param isTrustedServer should this be a server?
	 */
	public BasicNetworkSecurityContext(boolean isTrustedServer)
		throws IOException,
		KeyStoreException,
		CertificateException,
		NoSuchAlgorithmException,
		UnrecoverableKeyException
	{
		this
		(
			MiraliaResource.getResource( KEYSTORE_LOC ),
			"",
			isTrustedServer,
			SecureRandomFactory.getSecureRandom()
		);
	}

	/**
	 * The main constructor.
	 * @param keystoreUrl Url specifying the keystore.
	 * @param privKeyPassword Password for the private key, must not be null.
	 * @param isTrustedServer should this be a server?
	 * @param randomgen Pseudorandom generator to be used with this context.
	 * @throws IOException if an ioexception happens when reading the keystore.
	 * @throws KeyStoreException if keystore related authorities (supplied by an
	 * external provider) deny the operation.
	 * @throws CertificateException if there is a problem with one of the internal certificates
	 * @throws NoSuchAlgorithmException if there is no support in the available cryptomodules to handle
	 * a necessary algorithm
	 * @throws UnrecoverableKeyException if the private key couldn't
	 * be retreived.
	 */
	public BasicNetworkSecurityContext(
			URL keystoreUrl,
			String privKeyPassword, boolean isTrustedServer,
			SecureRandom randomgen)
		throws IOException,
		KeyStoreException,
		CertificateException,
		NoSuchAlgorithmException,
		UnrecoverableKeyException
	{
		if (privKeyPassword == null)
			throw new NullPointerException(
				"privKeyPassword must have a value, even if it's \"\"");
		this.password = privKeyPassword;
		this.randomgen = randomgen;
		this.isTrustedServer = isTrustedServer;
		{
			keystore = KeyStore.getInstance("IAIKKeyStore");

			InputStream keystoreStream = keystoreUrl.openStream();
			keystore.load(keystoreStream, KEYSTORE_PASS.toCharArray());
			keystoreStream.close();

			Certificate trustedServerRootCAEntry = null;
			// get trusted root certificates
			try{
				trustedServerRootCAEntry =
					keystore.getCertificate(CA_CERT);
				trustedServerCACertificates =
					Util.convertCertificateChain(new Certificate [] {trustedServerRootCAEntry});
			}
			catch(Exception e)
			{
				debug.println("Couldn't get trusted root certificate: " + e);
				trustedServerCACertificates = new X509Certificate [] {};
			}


			//homeplatform cert chain
			try
			{
				Certificate certificateChainEntry [] =
						keystore.getCertificateChain(MY_HOME_CERT);
				networkHomeCertificateChain = Util.convertCertificateChain(certificateChainEntry);
			}
			catch (Exception e)
			{
				debug.println("Couldn't get server certificate: " + e);
				networkCertificateChain = null;
			}


			//server cert chain
			if (isTrustedServer==false)
			{
				//in home platform mode, this is same as home certificate
				networkCertificateChain = networkHomeCertificateChain;
			}
			else
			{
				try
				{
					Certificate certificateChainEntry [] =
							keystore.getCertificateChain(MY_SERVER_CERT);
					networkCertificateChain = Util.convertCertificateChain(certificateChainEntry);
				}
				catch (Exception e)
				{
					debug.println("Couldn't get server certificate: " + e);
					networkCertificateChain = null;
				}
			}
		}

		initPrivateKey();

		initDefaultSSLContexts();
	}

}
