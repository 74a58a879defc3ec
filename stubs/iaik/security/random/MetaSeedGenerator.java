/*
 * Replacement for IAIK-JCE's iaik.security.random.MetaSeedGenerator (not served by any
 * registry): gives the seed handed to setSeed together with fresh bytes from an
 * AutoSeedGenerator, so its seed is never weaker than the JDK's alone.
 */
package iaik.security.random;

/**
 * Seed generator combining a seed supplied by the application with automatically gathered
 * seed. Meant to be made the default with SeedGenerator.setDefault.
 */
public class MetaSeedGenerator extends SeedGenerator
{

	/** The seed from setSeed, shared by all instances; null until set. */
	private static volatile byte[] appSeed;

	/**
	 * Makes a generator; it takes the seed set by setSeed at the time getSeed is called.
	 */
	public MetaSeedGenerator()
	{
	}

	/**
	 * Sets the seed that every MetaSeedGenerator puts in front of its automatic seed. The array
	 * is kept, not copied.
	 */
	public static void setSeed(byte[] seed)
	{
		appSeed = seed;
	}

	/**
	 * Returns the seed from setSeed (if any) followed by DEFAULT_SEED_BITS / 8 bytes from an
	 * AutoSeedGenerator; never null.
	 */
	public byte[] getSeed()
	{
		byte[] auto = new AutoSeedGenerator(DEFAULT_SEED_BITS).getSeed();
		byte[] app = appSeed;
		if (app == null)
		{
			return auto;
		}
		byte[] seed = new byte[app.length + auto.length];
		System.arraycopy(app, 0, seed, 0, app.length);
		System.arraycopy(auto, 0, seed, app.length, auto.length);
		return seed;
	}
}
