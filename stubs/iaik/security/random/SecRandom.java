/*
 * Replacement for IAIK-JCE's iaik.security.random.SecRandom (not served by any registry):
 * a SecureRandom whose nextBytes and setSeed reach the protected engine methods of the
 * subclass, through a SecureRandomSpi handed to SecureRandom's protected constructor. Also
 * keeps the default SecRandom class. generateSeed hands on to the JDK's SecureRandom.getSeed.
 */
package iaik.security.random;

import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * Base of the generators of this package. Subclasses implement engineNextBytes and
 * engineSetSeed; SecureRandom's nextBytes, setSeed and the next* methods built on them call
 * these, under the lock of this object.
 */
public abstract class SecRandom extends SecureRandom
{

	/** The class getDefault instantiates; null means SHA1Random. */
	private static volatile Class defaultClass;

	/**
	 * Makes an unseeded generator; what seeds it is up to the subclass.
	 */
	protected SecRandom()
	{
		this(new Spi());
	}

	private SecRandom(Spi spi)
	{
		super(spi, null);
		// SecureRandom's constructor makes no call into the SPI, so the owner may be set after it.
		spi.owner = this;
	}

	/**
	 * Fills bytes with random bytes.
	 */
	protected abstract void engineNextBytes(byte[] bytes);

	/**
	 * Mixes seed into the state; it supplements the seed already there, it does not replace it.
	 */
	protected abstract void engineSetSeed(byte[] seed);

	/**
	 * Returns a new instance of the default class (SHA1Random unless setDefault chose another).
	 *
	 * @throws IllegalStateException if the class cannot be instantiated by its public
	 *         no-argument constructor
	 */
	public static SecRandom getDefault()
	{
		Class c = defaultClass;
		if (c == null)
		{
			return new SHA1Random();
		}
		try
		{
			return (SecRandom) c.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("cannot instantiate " + c.getName(), e);
		}
	}

	/**
	 * Makes getDefault return instances of c, a subclass of SecRandom with a public no-argument
	 * constructor.
	 *
	 * @throws IllegalArgumentException if c is not a subclass of SecRandom
	 */
	public static void setDefault(Class c)
	{
		if (!SecRandom.class.isAssignableFrom(c))
		{
			throw new IllegalArgumentException(c.getName() + " is not a SecRandom");
		}
		defaultClass = c;
	}

	/** Turns the SPI calls of SecureRandom into calls of the owner's engine methods. */
	private static final class Spi extends SecureRandomSpi
	{
		SecRandom owner;

		protected void engineNextBytes(byte[] bytes)
		{
			owner.engineNextBytes(bytes);
		}

		protected void engineSetSeed(byte[] seed)
		{
			owner.engineSetSeed(seed);
		}

		protected byte[] engineGenerateSeed(int numBytes)
		{
			return SecureRandom.getSeed(numBytes);
		}
	}
}
