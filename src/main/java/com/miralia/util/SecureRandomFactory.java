/*
 * Builds one process-wide SecureRandom and installs it, along with a seeded meta seed generator,
 * as the library defaults. The seed combines a stored seed file with free-memory and clock
 * readings taken before and after a garbage collection. getSecureRandom and addEventSource run
 * init lazily under the class lock, and preInit queues the same work on a thread pool. After init,
 * a Reseeder task collects mouse events from the registered components for a few seconds at a time
 * and feeds them into the generator until eight reseeds succeed. A shutdown hook calls the
 * generator's finalize when the VM exits.
 */
package com.miralia.util;

import iaik.security.random.AWT11SeedGenerator;
import iaik.security.random.MetaSeedGenerator;
import iaik.security.random.SecRandom;
import iaik.security.random.SeedGenerator;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Vector;

public class SecureRandomFactory {

  /**
   * Created once by init; null means initialization has not run yet.
   */
  private static MiraliaSecRandom random = null;
  
  
  private static LogTopic debug = new LogTopic("SecureRandomFactory");
  
  // Cached class references, resolved on first use
  private static Class metaSeedGeneratorClass; 
  
  private static Class miraliaSecRandomClass;
  
  

  /**
   * The class lock makes concurrent first callers run init only once; every caller gets the same
   * instance.
   */
  public static synchronized SecureRandom getSecureRandom() {
    if (random == null) {
      init();
    }
    return random;
  }
  
  
  /**
   * The result is the stored seed bytes followed by 32 bytes from four long readings, so a 20-byte
   * seed file gives 52 bytes.
   */
  private static byte[] makeSeed() {
    byte[] fileseed = loadSeed();
    
    long[] stamps = new long[4];
    stamps[0] = Runtime.getRuntime().freeMemory();
    stamps[1] = System.currentTimeMillis();
    
    // Collecting garbage between the two pairs of readings makes the second pair differ from the
    // first by amounts that depend on heap contents and timing.
    System.gc();
    
    stamps[2] = Runtime.getRuntime().freeMemory();
    stamps[3] = System.currentTimeMillis();
    
    // Append the stamps to the stored seed, 8 little-endian bytes each
    byte[] retval = new byte[fileseed.length + stamps.length*8];
    System.arraycopy(fileseed, 0, retval, 0, fileseed.length);
    
    for (int i=0; i<stamps.length;i++) {
      longToBytes(stamps[i], retval, fileseed.length + i*8);
    }
    
    return retval;
  }
  
  /**
   * Writes the lowest byte first. For example, 0x0102 becomes 0x02, 0x01 and then six zero bytes
   * at b[offset..offset+7].
   */
  private static void longToBytes(long v, byte[] b, int offset) {
    for (int i=0; i<8; i++) {
      b[i + offset] = (byte) v;
      v >>>= 8;
    }
  }
  
  
  static final String SEEDSTORE_FILE = "seedstore.bin";
  
  /**
   * Reads the whole seed file. A missing or unreadable file yields an empty array, which leaves
   * only the 32 stamp bytes, and files longer than the int range are capped below
   * Integer.MAX_VALUE.
   */
  private static byte[] loadSeed() {
    FileInputStream in = null;
    File f = MiraliaResource.getMiraliaFile(SEEDSTORE_FILE);
    try {
      
      in = new FileInputStream(f);
      
      long flen = f.length();
      if (flen > Integer.MAX_VALUE) {
        return loadBytes(in, Integer.MAX_VALUE - 500);
      } else {
        return loadBytes(in, (int) flen);
      }
      
    } catch (IOException e) {
      return new byte[0];
    } finally {
      if (in != null) try {in.close();} catch (IOException e) {}
    }
  }
  
  /**
   * Loops because a single read may return fewer bytes than requested, and stops at count or at
   * end of stream. Any tail that was not filled stays zero.
   */
  private static byte[] loadBytes(InputStream in, int count) throws IOException {
    byte[] retVal = new byte[count];
    int bytesread = 0;
    int directedReadCount;
    while (bytesread < retVal.length && (directedReadCount = in.read(retVal, bytesread, retVal.length - bytesread)) > 0) {
      bytesread += directedReadCount;
    }
    return retVal;
  }
  
  /**
   * Components whose mouse events the Reseeder captures; the Reseeder sets this to null once
   * reseeding ends.
   */
  private static Vector eventSources = new Vector();
  
  public static synchronized void addEventSource(Component c) {
    if (random == null) {
      init();
    }
    // Reads the field into a local because the Reseeder may null it from another thread;
    // components added after that point are ignored.
    Vector sources = eventSources;
    if (sources != null) {
      sources.addElement(c);
    }
  }
  
  /**
   * The order matters: MetaSeedGenerator is seeded before it becomes the default, and the instance
   * is created before the SecRandom default class is switched.
   */
  private static synchronized void init() {
    // Make a seed using all available data
    byte[] seed = makeSeed();
    // Seed the MetaSeedGenerator before making it the default seed generator
    MetaSeedGenerator.setSeed(seed);
    
    // The class is resolved by name on the first init and reused from the cached field afterwards.
    if (metaSeedGeneratorClass != null) {
      SeedGenerator.setDefault(metaSeedGeneratorClass);
    } else {
      metaSeedGeneratorClass = classForName("iaik.security.random.MetaSeedGenerator"); 
      SeedGenerator.setDefault(metaSeedGeneratorClass);
    }
    
    random = new MiraliaSecRandom();
    // Its finalize stores the seed, but the VM runs no finalizers on exit, so call it then.
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        random.finalize();
      }
    });
    if (miraliaSecRandomClass != null) {
      SecRandom.setDefault(miraliaSecRandomClass);
    } else {
      miraliaSecRandomClass = classForName("com.miralia.util.MiraliaSecRandom"); 
      SecRandom.setDefault(miraliaSecRandomClass);
    }
    
    // Run a short generation to make sure the generator state is nice and randomized
    random.nextInt();
    
    // Reseeding runs on a pool thread, so init returns without waiting for mouse input.
    ThreadPool.getInstance().schedule(new Reseeder());
  }
  
  /**
   * Returns at once and does the initialization in the background. The null check is
   * unsynchronized, so the queued task may find random already set, in which case getSecureRandom
   * just returns it.
   */
  public static void preInit() {
    if (random == null) {
      ThreadPool.getInstance().schedule(new Runnable() {
        public void run() {
          getSecureRandom();
        }
      });
    }
  }
  
  /**
   * Converts the checked lookup failure into an error so that callers need no throws clause.
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
  
  /**
   * Each round waits 5000 ms for events and requests 8*32 = 256 bits. After a successful reseed it
   * pauses 1500 ms. Rounds that return no seed are retried without limit until eight reseeds
   * succeed.
   */
  static class Reseeder implements Runnable {
    final static int NO_OF_RESEEDS = 8;
    final static int RESEEDBITS = 32;
    
    final static long CAPTUREMILLIS = 5000L;
    final static long RESEEDPAUSE = 1500L;
    
    
    public void run() {
      int reseeds = 0;
      while (reseeds < NO_OF_RESEEDS) {
        // A fresh generator each round, so each reseed uses only that round's events.
        AWT11SeedGenerator asg = new AWT11SeedGenerator(8*RESEEDBITS);

        // Feeds every mouse event of the event sources into the seed generator
        class SeedListener implements MouseListener, MouseMotionListener {

          public void mouseClicked(MouseEvent e) {
            asg.addSeedObject(e);
          }

          public void mousePressed(MouseEvent e) {
            asg.addSeedObject(e);
          }

          public void mouseReleased(MouseEvent e) {
            asg.addSeedObject(e);
          }

          public void mouseEntered(MouseEvent e) {
            asg.addSeedObject(e);
          }

          public void mouseExited(MouseEvent e) {
            asg.addSeedObject(e);
          }

          public void mouseDragged(MouseEvent e) {
            asg.addSeedObject(e);
          }

          public void mouseMoved(MouseEvent e) {
            asg.addSeedObject(e);
          }
        }

        // Attaches the listener before the sources are added, so every event from the sources
        // reaches this round's generator.
        asg.setEventListener(new SeedListener());
        
        for (Enumeration e = eventSources.elements(); e.hasMoreElements();) {
          Component c = (Component) e.nextElement();
          asg.addEventSource(c);
        }  
        
        try {
          // Give the user time to generate mouse events
          Thread.sleep(Reseeder.CAPTUREMILLIS);
        } catch (InterruptedException ie) {
        }
        
        if (reseed(asg)) {
          reseeds++;
        }

        // Detaches the listener so this round's generator stops collecting once its seed has been
        // taken.
        asg.setEventListener(null);
      }

      debug.println("###** Finished with the reseedloop");
      
      eventSources = null;
    }
       
    /**
     * Returns true only when getSeed produced a seed, and only then counts the round.
     */
    private boolean reseed(SeedGenerator sg) {
      byte[] seed = sg.getSeed();
      if (seed != null) {
        random.setSeed(seed);
        try {
          // Pause between reseeds
          Thread.sleep(Reseeder.RESEEDPAUSE);  
        } catch (InterruptedException e) {
        }
        
        debug.println("!! Reseeded the secure random generator");
        return true;
      }
      return false;
    }
    
    public static void main(String[] args) {
      System.out.println("Started test!");
      SecureRandomFactory.preInit();
      System.out.println("Finished test!");
    }
  }
}
