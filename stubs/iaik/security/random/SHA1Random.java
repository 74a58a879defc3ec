/*
 * Replacement for IAIK-JCE's iaik.security.random.SHA1Random (not served by any registry):
 * a generator of its own design built on the JDK's SHA-1 MessageDigest. Before its first
 * output it seeds itself from the default SeedGenerator (see SeedGenerator.setDefault). Its
 * output is not the same byte stream as IAIK's SHA1Random.
 */
package iaik.security.random;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 based generator. The 20-byte state is replaced by SHA-1(state, seed) on each seeding.
 * Output block i of a call is SHA-1(0, state, counter), and after each call the state moves
 * on to SHA-1(1, state, counter), so later states do not give away earlier output.
 */
public class SHA1Random extends SecRandom
{

	private final MessageDigest sha1;
	private byte[] state;
	private long counter;
	private boolean selfSeeded;

	/**
	 * Makes a generator that seeds itself from the default SeedGenerator on first use.
	 */
	public SHA1Random()
	{
		try
		{
			sha1 = MessageDigest.getInstance("SHA-1");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException("SHA-1 is not available", e);
		}
		state = new byte[sha1.getDigestLength()];
	}

	/**
	 * Fills bytes from the hash chain, after seeding from the default SeedGenerator if that has
	 * not been done yet.
	 */
	protected void engineNextBytes(byte[] bytes)
	{
		if (!selfSeeded)
		{
			engineSetSeed(SeedGenerator.getDefault().waitForSeed());
			selfSeeded = true;
		}
		for (int off = 0; off < bytes.length; off += state.length)
		{
			byte[] block = step(0);
			System.arraycopy(block, 0, bytes, off, Math.min(block.length, bytes.length - off));
			counter++;
		}
		state = step(1);
		counter++;
	}

	/**
	 * Mixes seed into the state.
	 */
	protected void engineSetSeed(byte[] seed)
	{
		sha1.update(state);
		sha1.update(seed);
		state = sha1.digest();
	}

	/** SHA-1 of tag, state and counter. */
	private byte[] step(int tag)
	{
		sha1.update((byte) tag);
		sha1.update(state);
		for (int i = 0; i < 8; i++)
		{
			sha1.update((byte) (counter >>> (8 * i)));
		}
		return sha1.digest();
	}
}
