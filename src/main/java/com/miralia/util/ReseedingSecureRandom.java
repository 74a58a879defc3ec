package com.miralia.util;

import iaik.security.random.AWT11SeedGenerator;
import iaik.security.random.AutoSeedGenerator;
import iaik.security.random.SecRandom;
import iaik.security.random.SeedGenerator;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A SecureRandom generator with automatic reseeding by using
 * mouse events.
 * <p>
 * The reseeding follows the following rules:
 * <ul>
 * <li>an initial seeding is performed with the time.
 * <li>in a background thread, NO_OF_RESEEDS times, the generator
 *     is reseeded from an AutoSeedGenerator and then from mouse
 *     events captured for CAPTURETIME/1000 seconds, pausing
 *     RESEEDPAUSE/1000 seconds after each reseed.
 * </ul>
 */

public class ReseedingSecureRandom extends SecureRandom implements Runnable {
    static final int SEEDBYTES = 40; // 320 bits
    static final int RESEEDBYTES = 8; // 64 bits

	/**
	 * All output and seeding are delegated to this inner generator; access to it is guarded by
	 * this.
	 */
	private SecureRandom random = SecRandom.getDefault();
    private volatile Vector eventSources = new Vector();

    /**
     * Time in milliseconds between reseeds
     */
    static final long RESEEDPAUSE = 1500;

    /**
     * Time duration in ms that Mouse events are captured for reseeding
     */
    static final long CAPTURETIME = 5000;
    
    /**
     * Number of reseeding rounds
     */
    static final int NO_OF_RESEEDS = 42;

    
    /**
     * Converts a long value into a byte array, least significant
     * byte first. This array is used internally for the method setSeed.
     */
    private byte[] longToBytes(long t) {
        // Least significant byte first: 0x0102 becomes {0x02, 0x01, 0, 0, 0, 0, 0, 0}.
        byte[] result = new byte[8];
        for(int i = 0; i < 8; i++) {
          result[i] = (byte)t;
          t >>>= 8;
        }
        return result;
    }

    /**
     * Imports a seed from a previous session.
     * Reads up to SEEDBYTES bytes from the stream.
     */
    public void loadInitialSeed(InputStream seedSource) throws IOException {
        byte[] seed = new byte[SEEDBYTES];
        
        // Stops at end of stream. On a short stream the unread tail of the array stays zero, and
        // the full SEEDBYTES array is still passed to setSeed.
        for(int o=0, d; o<seed.length; o += d) {
            if((d = seedSource.read(seed,o,seed.length - o))<=0)
                break;
        }
        setSeed(seed);
    }

    /**
     * Set the internal SecureRandom to the given one.
     * In the process, seed it. After that, use the provided RNG.
     */
    public void setSecureRandom(SecureRandom sr) {
        synchronized(this) {
            byte[] seed = new byte[SEEDBYTES];
            // The seed for sr is drawn from the old generator before the switch. Holding the lock
            // means no call sees a half-switched state.
            random.nextBytes(seed);
            sr.setSeed(seed);
            random = sr;
        }
    }

    /**
     * Exports a seed for later runs of the program.
     * Some securiy will be lost if the seed is saved.
     * User discretion is advised.
     * The seed is taken from the current state of the generator.
     */
    public void saveSeed(OutputStream seedDestination) throws IOException {
        synchronized(this) {
            byte[] seed = new byte[SEEDBYTES];
            random.nextBytes(seed);
            seedDestination.write(seed);
        }
    }

    /**
     * Adds a component whose mouse events are used for reseeding.
     * Ignored once reseeding has finished.
     */
    public void addEventSource(Component e) {
        // eventSources becomes null once run finishes, so later additions are ignored. A source
        // added mid-round is picked up only by the next round.
        Vector sources = eventSources;
        if(sources!=null)
            sources.addElement(e);
    }

    /**
     * Interface with other methods of SecureRandom
     */
    protected void engineNextBytes(byte[] bits) {
        synchronized(this) {
            random.nextBytes(bits);
        }
    }


    protected void engineSetSeed(byte[] seed)  {
        synchronized(this) {
            random.setSeed(seed);
        }
    }

    /**
     * Performs the reseeding rounds.
     */
    public void run() { 
        for(int times=0;times<NO_OF_RESEEDS;times++) {
            // RESEEDBYTES<<3 = 64 bits. The result of this reseed does not affect the round count.
            reseed(new AutoSeedGenerator(RESEEDBYTES<<3)); // RESEEDBYTES bytes entropy
            
            final AWT11SeedGenerator seedGen = new AWT11SeedGenerator(RESEEDBYTES<<3);
            // feeds every mouse event into the seed generator
            class SeedListener implements MouseListener, MouseMotionListener {
                public void mouseClicked(MouseEvent me)  { seedGen.addSeedObject(me); }
                public void mousePressed(MouseEvent me)  { seedGen.addSeedObject(me); }
                public void mouseReleased(MouseEvent me) { seedGen.addSeedObject(me); }
                public void mouseEntered(MouseEvent me)  { seedGen.addSeedObject(me); }
                public void mouseExited(MouseEvent me)   { seedGen.addSeedObject(me); }
                public void mouseDragged(MouseEvent me)  { seedGen.addSeedObject(me); }
                public void mouseMoved(MouseEvent me)    { seedGen.addSeedObject(me); }
            }
            seedGen.setEventListener(new SeedListener());
            // The source list is re-read every round.
            Enumeration en = eventSources.elements();
            while(en.hasMoreElements()) seedGen.addEventSource((Component)en.nextElement());

            try {
                // An interrupt only ends this capture early; it is not propagated.
                Thread.sleep(CAPTURETIME); 
            } catch(InterruptedException ie) { 
            }
            // repeat the round if no seed could be gathered
            if(!reseed(seedGen)) times --;
            // Detaches the listener so this round's generator stops receiving events.
            seedGen.setEventListener(null);
        } 
        // Marks reseeding as finished for addEventSource.
        eventSources = null;
    }

    /**
     * Seeds from the generator and pauses; returns false if it had no seed.
     */
    private boolean reseed(SeedGenerator seedGen) {
        byte[] seedBytes = seedGen.getSeed();
        if(seedBytes != null) {
            setSeed(seedBytes);
            try {
                // The pause follows only a successful seed.
                Thread.sleep(RESEEDPAUSE); 
            } catch(InterruptedException ie) { }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Seeds with the current time and schedules the reseeding thread.
     */
	public ReseedingSecureRandom() {
        // The time seed is applied before this is scheduled, so it is in place before any reseed
        // round runs.
        setSeed(longToBytes(System.currentTimeMillis()));
        ThreadPool.getInstance().schedule(this);
	} 
}
