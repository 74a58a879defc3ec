/*
 * Replacement for the IAIK-JCE keystore (not served by any registry): the KeyStore type
 * "IAIKKeyStore" of the IAIK provider. Every call hands on to a JDK "PKCS12" keystore, so the
 * file written is an ordinary PKCS#12 file (keytool -storetype PKCS12 reads it), with the store
 * password and each entry's own key password as given by the caller. Certificates come out as
 * iaik.x509.X509Certificate. Aliases are not case sensitive (the JDK keystore lowercases them).
 */
package iaik.security.provider;

import iaik.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

/**
 * KeyStoreSpi that hands on to a JDK PKCS12 keystore.
 */
public class IAIKKeyStore extends KeyStoreSpi
{
	private final KeyStore store;

	/**
	 * Makes the keystore over a new JDK PKCS12 keystore.
	 * @throws KeyStoreException if the JDK has no PKCS12 keystore.
	 */
	public IAIKKeyStore() throws KeyStoreException
	{
		store = KeyStore.getInstance("PKCS12");
	}

	private static Certificate[] convert(Certificate[] certs)
	{
		if (certs == null)
			return null;
		try
		{
			return Util.convertCertificateChain(certs);
		}
		catch (CertificateException e)
		{
			throw new ProviderException(e);
		}
	}

	/** Hands on to the JDK keystore. */
	public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException
	{
		try
		{
			return store.getKey(alias, password);
		}
		catch (KeyStoreException e)
		{
			throw new ProviderException(e);
		}
	}

	/** @return the JDK keystore's chain, as iaik.x509.X509Certificate. */
	public Certificate[] engineGetCertificateChain(String alias)
	{
		try
		{
			return convert(store.getCertificateChain(alias));
		}
		catch (KeyStoreException e)
		{
			throw new ProviderException(e);
		}
	}

	/** @return the JDK keystore's certificate, as iaik.x509.X509Certificate. */
	public Certificate engineGetCertificate(String alias)
	{
		try
		{
			Certificate cert = store.getCertificate(alias);
			return cert == null ? null : convert(new Certificate[] {cert})[0];
		}
		catch (KeyStoreException e)
		{
			throw new ProviderException(e);
		}
	}

	/** Hands on to the JDK keystore. */
	public Date engineGetCreationDate(String alias)
	{
		try
		{
			return store.getCreationDate(alias);
		}
		catch (KeyStoreException e)
		{
			throw new ProviderException(e);
		}
	}

	/** Hands on to the JDK keystore. */
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException
	{
		store.setKeyEntry(alias, key, password, chain);
	}

	/** Hands on to the JDK keystore. */
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException
	{
		store.setKeyEntry(alias, key, chain);
	}

	/** Hands on to the JDK keystore. */
	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException
	{
		store.setCertificateEntry(alias, cert);
	}

	/** Hands on to the JDK keystore. */
	public void engineDeleteEntry(String alias) throws KeyStoreException
	{
		store.deleteEntry(alias);
	}

	/** Hands on to the JDK keystore. */
	public Enumeration<String> engineAliases()
	{
		try
		{
			return store.aliases();
		}
		catch (KeyStoreException e)
		{
			throw new ProviderException(e);
		}
	}

	/** Hands on to the JDK keystore. */
	public boolean engineContainsAlias(String alias)
	{
		try
		{
			return store.containsAlias(alias);
		}
		catch (KeyStoreException e)
		{
			throw new ProviderException(e);
		}
	}

	/** Hands on to the JDK keystore. */
	public int engineSize()
	{
		try
		{
			return store.size();
		}
		catch (KeyStoreException e)
		{
			throw new ProviderException(e);
		}
	}

	/** Hands on to the JDK keystore. */
	public boolean engineIsKeyEntry(String alias)
	{
		try
		{
			return store.isKeyEntry(alias);
		}
		catch (KeyStoreException e)
		{
			throw new ProviderException(e);
		}
	}

	/** Hands on to the JDK keystore. */
	public boolean engineIsCertificateEntry(String alias)
	{
		try
		{
			return store.isCertificateEntry(alias);
		}
		catch (KeyStoreException e)
		{
			throw new ProviderException(e);
		}
	}

	/** Hands on to the JDK keystore. */
	public String engineGetCertificateAlias(Certificate cert)
	{
		try
		{
			return store.getCertificateAlias(cert);
		}
		catch (KeyStoreException e)
		{
			throw new ProviderException(e);
		}
	}

	/** Hands on to the JDK keystore. */
	public void engineStore(OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException
	{
		try
		{
			store.store(stream, password);
		}
		catch (KeyStoreException e)
		{
			throw new IOException(e);
		}
	}

	/** Hands on to the JDK keystore; a null stream makes an empty keystore. */
	public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException
	{
		store.load(stream, password);
	}
}
