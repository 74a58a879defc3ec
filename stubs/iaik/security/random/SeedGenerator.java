/*
 * Replacement for IAIK-JCE's iaik.security.random.SeedGenerator (not served by any registry):
 * the base of the seed sources of this package, and the keeper of the default one that
 * SHA1Random seeds itself from. Deliberately not a java.security.SecureRandomParameters.
 */
package iaik.security.random;

/**
 * A source of seed bytes that may need time to gather enough entropy.
 */
public abstract class SeedGenerator
{

	/** The class getDefault instantiates; null means an AutoSeedGenerator. */
	private static volatile Class defaultClass;

	/** Bits of seed the default generator gives when no default class is set. */
	static final int DEFAULT_SEED_BITS = 160;

	/**
	 * Returns the seed, or null while not enough entropy has been gathered.
	 */
	public abstract byte[] getSeed();

	/**
	 * Makes c, a subclass of SeedGenerator with a public no-argument constructor, the class of
	 * the generator that new SHA1Randoms seed themselves from.
	 *
	 * @throws IllegalArgumentException if c is not a subclass of SeedGenerator
	 */
	public static void setDefault(Class c)
	{
		if (!SeedGenerator.class.isAssignableFrom(c))
		{
			throw new IllegalArgumentException(c.getName() + " is not a SeedGenerator");
		}
		defaultClass = c;
	}

	/** A new instance of the default class, or an AutoSeedGenerator if none was set. */
	static SeedGenerator getDefault()
	{
		Class c = defaultClass;
		if (c == null)
		{
			return new AutoSeedGenerator(DEFAULT_SEED_BITS);
		}
		try
		{
			return (SeedGenerator) c.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("cannot instantiate " + c.getName(), e);
		}
	}

	/** Polls getSeed every 100 ms until it gives a seed. */
	byte[] waitForSeed()
	{
		byte[] seed;
		while ((seed = getSeed()) == null)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new IllegalStateException("interrupted while waiting for seed", e);
			}
		}
		return seed;
	}
}
