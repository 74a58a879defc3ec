/*
 * Replacement for IAIK-JCE's iaik.security.random.AutoSeedGenerator (not served by any
 * registry): gathers no entropy of its own but hands on to the JDK's SecureRandom.getSeed,
 * so a seed is always ready at once.
 */
package iaik.security.random;

import java.security.SecureRandom;

/**
 * Seed generator that needs no user input.
 */
public class AutoSeedGenerator extends SeedGenerator
{

	private final int bits;

	/**
	 * Makes a generator whose seeds carry the given number of bits (rounded up to whole bytes).
	 */
	public AutoSeedGenerator(int bits)
	{
		this.bits = bits;
	}

	/**
	 * Returns (bits + 7) / 8 fresh bytes from the JDK's seed source; never null.
	 */
	public byte[] getSeed()
	{
		return SecureRandom.getSeed((bits + 7) / 8);
	}
}
