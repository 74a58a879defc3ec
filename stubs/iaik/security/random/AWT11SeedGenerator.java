/*
 * Replacement for IAIK-JCE's iaik.security.random.AWT11SeedGenerator (not served by any
 * registry): gathers seed from AWT mouse events passed to addSeedObject, hashing them with
 * the JDK's SHA-1 MessageDigest. It opens no window of its own: events come only from the
 * components given to addEventSource, through the listener given to setEventListener. The
 * entropy estimate (2 bits per event) is this replacement's own.
 */
package iaik.security.random;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EventListener;
import java.util.Vector;

/**
 * Seed generator fed with user input events. Each event, with the nanosecond time it arrives,
 * is hashed into a pool and counted as BITS_PER_EVENT bits of entropy; getSeed gives a seed
 * once the requested number of bits has been reached.
 */
public class AWT11SeedGenerator extends SeedGenerator
{

	/** Entropy credited to one event. */
	static final int BITS_PER_EVENT = 2;

	private final int bits;
	private final MessageDigest pool;
	private int gathered;
	private final Vector sources = new Vector();
	private EventListener listener;

	/**
	 * Makes a generator that needs the given number of bits before getSeed returns a seed of
	 * (bits + 7) / 8 bytes.
	 */
	public AWT11SeedGenerator(int bits)
	{
		this.bits = bits;
		try
		{
			pool = MessageDigest.getInstance("SHA-1");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException("SHA-1 is not available", e);
		}
	}

	/**
	 * Hashes an event (for a MouseEvent: its kind, position, modifiers and time stamp) and the
	 * time it arrived into the pool, and counts it towards the entropy needed.
	 */
	public synchronized void addSeedObject(Object o)
	{
		long now = System.nanoTime();
		if (o instanceof MouseEvent)
		{
			MouseEvent e = (MouseEvent) o;
			mix(e.getID());
			mix(e.getX());
			mix(e.getY());
			mix(e.getModifiersEx());
			mix(e.getWhen());
		}
		else
		{
			mix(String.valueOf(o).hashCode());
		}
		mix(now);
		gathered += BITS_PER_EVENT;
	}

	/**
	 * Detaches the current listener from all event sources and attaches l (a MouseListener
	 * and/or MouseMotionListener) instead; null just detaches.
	 */
	public synchronized void setEventListener(EventListener l)
	{
		for (int i = 0; i < sources.size(); i++)
		{
			attach((Component) sources.elementAt(i), listener, false);
			attach((Component) sources.elementAt(i), l, true);
		}
		listener = l;
	}

	/**
	 * Adds a component whose mouse events go to the current listener.
	 */
	public synchronized void addEventSource(Component c)
	{
		sources.addElement(c);
		attach(c, listener, true);
	}

	/**
	 * Returns (bits + 7) / 8 seed bytes derived from the pool, or null while fewer than bits
	 * bits have been gathered. A returned seed uses up the gathered entropy.
	 */
	public synchronized byte[] getSeed()
	{
		if (gathered < bits)
		{
			return null;
		}
		byte[] key = pool.digest();
		byte[] seed = new byte[(bits + 7) / 8];
		for (int i = 0, off = 0; off < seed.length; i++, off += key.length)
		{
			pool.update(key);
			pool.update((byte) i);
			byte[] block = pool.digest();
			System.arraycopy(block, 0, seed, off, Math.min(block.length, seed.length - off));
		}
		gathered = 0;
		return seed;
	}

	private static void attach(Component c, EventListener l, boolean add)
	{
		if (l instanceof MouseListener)
		{
			if (add)
			{
				c.addMouseListener((MouseListener) l);
			}
			else
			{
				c.removeMouseListener((MouseListener) l);
			}
		}
		if (l instanceof MouseMotionListener)
		{
			if (add)
			{
				c.addMouseMotionListener((MouseMotionListener) l);
			}
			else
			{
				c.removeMouseMotionListener((MouseMotionListener) l);
			}
		}
	}

	private void mix(long v)
	{
		for (int i = 0; i < 8; i++)
		{
			pool.update((byte) (v >>> (8 * i)));
		}
	}
}
