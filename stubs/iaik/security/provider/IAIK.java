/*
 * Replacement for the IAIK-JCE security provider (not served by any registry): a provider
 * named "IAIK" that offers KeyFactory DSA, Signature SHA1withDSA and KeyPairGenerator DSA by
 * handing on to the JDK's "SUN" provider, and the KeyStore type "IAIKKeyStore" (see
 * IAIKKeyStore, over a JDK PKCS12 keystore). No other IAIK algorithm is offered.
 */
package iaik.security.provider;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

/**
 * The "IAIK" security provider.
 */
public class IAIK extends Provider
{
	/**
	 * Makes the provider with its services; register it with Security.addProvider.
	 */
	public IAIK()
	{
		super("IAIK", "1.0", "IAIK replacement handing on to the JDK");
		putService(new JdkService(this, "KeyFactory", "DSA"));
		putService(new JdkService(this, "Signature", "SHA1withDSA"));
		putService(new JdkService(this, "KeyPairGenerator", "DSA"));
		putService(new Service(this, "KeyStore", "IAIKKeyStore", IAIKKeyStore.class.getName(), null, null));
	}

	/**
	 * A service whose implementation is a new instance of the same service of the "SUN" provider.
	 */
	private static final class JdkService extends Service
	{
		JdkService(Provider provider, String type, String algorithm)
		{
			super(provider, type, algorithm, JdkService.class.getName(), null, null);
		}

		public Object newInstance(Object parameter) throws NoSuchAlgorithmException
		{
			Service jdk = Security.getProvider("SUN").getService(getType(), getAlgorithm());
			if (jdk == null)
				throw new NoSuchAlgorithmException("SUN provider has no " + getType() + "." + getAlgorithm());
			return jdk.newInstance(parameter);
		}
	}
}
