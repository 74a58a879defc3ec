package com.miralia.agent.store;

import com.miralia.agent.Agent;
import com.miralia.agent.AgentSummary;
import com.miralia.agent.classmanager.JarClassLoader;
import com.miralia.agent.classmanager.JarFileId;
import com.miralia.agent.classmanager.JarFileManager;
import com.miralia.agent.net.stream.TATPDataInputStream;
import com.miralia.agent.net.stream.TATPDataOutputStream;
import com.miralia.util.LogTopic;
import com.miralia.util.MiraliaResource;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Each agent is stored in its own file under "stored-agents" and filed under byte keys in
 * per-index directories below "indexes". Every stored agent is also filed under its URL-encoded
 * unique ID in the AGENTMAPINDEX index. That entry is how store, save and remove find the agent's
 * file.
 */
public class FileRepository implements RepositoryOfAgents {
  private static LogTopic debug = new LogTopic("FileRepository");
  static File defaultReposDir;
  /**
   * There is one instance per repository directory, keyed by File. Two different spellings of the
   * same path therefore give two instances.
   */
  static Hashtable instanceMap = new Hashtable();
  static final String AGENTMAPINDEX = "agentMap";
  /**
   * Arrival times in milliseconds, keyed by URL-encoded unique ID. The table is static, so all
   * repositories in the process share it. It is filled when an agent is first written or read, and
   * cleared by remove.
   */
  static Hashtable agentTimeTable = new Hashtable();
  private static final String hexDigitsS = "0123456789ABCDEF";
  private static final char [] hexDigits = hexDigitsS.toCharArray();

  static void setDefaultReposDir(String dname) {
    defaultReposDir = new File(dname);
  }

  /**
   * Returns the repository in a named subfolder of the Miralia preference folder, creating the
   * folder if absent.
   */
  public static synchronized FileRepository getInstanceInMiraliaFolder(
          String dirName) {
    File reposDir = new File(MiraliaResource.getMiraliaPrefFolder(), dirName);
    reposDir.mkdirs();
    return getInstance(reposDir);
  }


  /**
   * Uses the folder set by setDefaultReposDir if any, otherwise "AgentRepository" in the
   * preference folder. The directory is created in both cases.
   */
  public static synchronized FileRepository getInstance() {
    File reposDir;

    if (defaultReposDir == null) {
      reposDir = new File(MiraliaResource.getMiraliaPrefFolder(),
              "AgentRepository");
      reposDir.mkdirs();
    } else {
      reposDir = defaultReposDir;
      reposDir.mkdirs();
    }
    return getInstance(reposDir);
  }

  /**
   * A new instance is not put in the map here; the constructor does that under the same class
   * lock. A second call for the same directory therefore returns the first instance.
   */
  public static synchronized FileRepository getInstance(File reposDir) {
    FileRepository instance;

    instance = (FileRepository)instanceMap.get(reposDir);
    if (instance == null) {
      instance = new FileRepository(reposDir);
      // the constructor registers itself in the instanceMap
    }
    return instance;
  }

  /**
   * Stores an agent and associates it with the given indexes and their
   * corresponding keys.
   * The indexNames and keys arrays should be of equal length.
   * Index names may only contain letters, digits, dashes and underscores.
   */
  public synchronized void store(Agent agent, IndexKey [] keys,
                                 String [] indexNames) throws IOException {
    File tmpFile;

    // Make sure the directory exists
    if (!agentDir.exists()) {
      agentDir.mkdirs();
    }

    // An agent already in the agent map is refused, so one unique ID never maps to two files. It
    // must be removed before it can be stored again.
    String uniqueAgentID = getUniqueAgentIdentifier(agent);
    SimpleIndexKey id = new SimpleIndexKey(uniqueAgentID);
    Vector match = retrieveIndex(id, AGENTMAPINDEX);
    if (match.size() > 0) {
      debug.println("Double store: Agent can only be stored once, until it is removed");
      throw new IllegalStateException("Double store: Agent can only be stored once, until it is removed");
    }
    // 1: Create a unique temporary file in the agent directory
    tmpFile = File.createTempFile("agent-", ".agt", agentDir);

    // 2: Store the agent in one of the .agt files
    storeAgentInFile(tmpFile, agent);

    // 3: If that succeeds create the indexes
    for (int i = 0 ; i < keys.length ; i++) {
      // indexNames is read at the same positions as keys, so it needs at least keys.length
      // entries. The indexes are written only after the agent file is complete, and they record
      // the file's name, not its path.
      storeIndex(keys[i], indexNames[i], tmpFile.getName());
    }
    // The agent map entry is written last, after all other indexes.
    storeIndex(id, AGENTMAPINDEX, tmpFile.getName());
  }

  /**
   * Single-key form of store(Agent, IndexKey[], String[]).
   */
  public synchronized void store(Agent agent, IndexKey key, String indexName)
          throws IOException {
    IndexKey [] keys;
    String [] indexNames;

    keys = new IndexKey[] {key};
    indexNames = new String[] {indexName};
    store(agent, keys, indexNames);
  }


  /**
   * Writes the agent to a new file that then takes the place of its existing one, so a failed
   * write leaves the stored agent as it was; its indexes are untouched. The arrival time already
   * held in agentTimeTable is written again. Exactly one agent map entry whose file still exists is
   * required: none gives IOException, more than one gives IllegalStateException.
   */
  public void save(Agent agent) throws IOException {
    Vector match;
    File toSave;
    String uniqueAgentID = getUniqueAgentIdentifier(agent);

    {
      SimpleIndexKey id = new SimpleIndexKey(uniqueAgentID);
      match = retrieveIndex(id, AGENTMAPINDEX);
      if (match.size() > 1) {
        debug.println("Agent unique ID maps to multiple file names, error!");
        throw new IllegalStateException(
                "Agent unique ID maps to multiple file names, error!");
      }
    }
    if (match.size() == 0) {
      throw new IOException("Can only save agents that have been stored before");
    }

    toSave = new File(agentDir, (String)match.elementAt(0));
    if (toSave.exists()) {
      debug.println("Saving agent " + agent + " in file " + toSave);
      File tmpFile = File.createTempFile("agent-", ".tmp", agentDir);
      try {
        storeAgentInFile(tmpFile, agent);
        // Some platforms refuse to rename onto an existing file.
        toSave.delete();
        tmpFile.renameTo(toSave);
      } finally {
        tmpFile.delete();
      }
    } else {
      throw new IOException("Can only save agents that have been stored before");
    }
  }


  /**
   * Index names become directory names, so only '_', '-' and characters accepted by
   * Character.isLetterOrDigit are allowed. This keeps separators and dots out of the path.
   * Non-ASCII letters and digits also pass.
   */
  private static boolean validIndexName(String indexName) {
    char c;
    int len;

    len = indexName.length();
    for (int i = 0 ; i < len ; i++) {
      c = indexName.charAt(i);
      if (!(c == '_' || c == '-' || Character.isLetterOrDigit(c))) {
        return false;
      }
    }
    return true;
  }


  /**
   * Appends the given index key and name to the index file.
   * The key of the index file is build as the xor of the key value seperated
   * in chunks of INDEXFILENAMELENGTH length.
   */
  private void storeIndex(IndexKey index, String indexName, String fileName)
          throws IOException {
    DataOutputStream dos;
    File iDir;
    File iFile;
    byte [] indexKey;

    if (!validIndexName(indexName)) {
      throw new IOException("Invalid index name (contains non alfa-numeric or" +
              " dash or underscore character) : " + indexName);
    }

    indexKey = index.getIndexKey();

    iDir = new File(indexDir, indexName);
    if (!iDir.exists()) {
      iDir.mkdirs();
    }
    // Keys that fold to the same six bytes share one .idx file. Each record therefore keeps the
    // full key so lookups can compare against it.
    iFile = new File(iDir, calculateIndexFileName(indexKey).concat(".idx"));

    // The file is opened in append mode, so earlier records are never rewritten. Each record is an
    // int key length, the key bytes, then the agent file name via writeUTF.
    dos = new DataOutputStream(new FileOutputStream(iFile.getAbsolutePath(), true));
    try {
      dos.writeInt(indexKey.length);
      dos.write(indexKey);
      dos.writeUTF(fileName);
    } finally {
      try {dos.close();} catch (IOException ignore) {}
    }
  }


  /**
   * The single-argument URLEncoder.encode uses the platform default charset. All three overloads
   * give the key used in the agent map and in agentTimeTable.
   */
  private static String getUniqueAgentIdentifier(Agent agent) {
    return URLEncoder.encode(agent.getID().getUniqueID());
  }

  private static String getUniqueAgentIdentifier(AgentSummary summary) {
	return URLEncoder.encode(summary.getUniqueID());
  }

  private static String getUniqueAgentIdentifier(String guid) {
	  return URLEncoder.encode(guid);
  }

  /** Calculates the filename for the given index key */
  private static String calculateIndexFileName(byte [] key) {
    byte [] retVal;

    // Folds the key into six bytes by XOR, wrapping every six bytes, then writes them as twelve
    // hex digits. Example: key bytes 01 02 03 04 05 06 07 08 give 01^07, 02^08, 03, 04, 05, 06,
    // i.e. "060A03040506". A key shorter than six bytes leaves the remaining positions zero.
    retVal = new byte[INDEXFILENAMELENGTH];
    for (int i = 0 , index = 0 ; i < key.length ; i++, index++) {
      if (index >= INDEXFILENAMELENGTH) {
        index = 0;
      }
      retVal[index] ^= key[i];
    }
    return bytearrayToString(retVal);
  }

  /** The length of the filenames for the index files */
  private static final int INDEXFILENAMELENGTH = 6;

  /**
   * File layout: JarFileId, AgentSummary, arrival time as a long, then the serialized agent.
   * getAgentFromFile, getAgentBytesFromFile and getAgentSummary read in the same order. The
   * agent's class must come from a JarClassLoader so its jar id can be written; otherwise
   * IllegalArgumentException is thrown.
   */
  private static void storeAgentInFile(File agentStore, Agent agent) throws IOException {
    TATPDataOutputStream fos;

    fos = new TATPDataOutputStream(new FileOutputStream(agentStore));
    try {
      ClassLoader cl;

      cl = agent.getClass().getClassLoader();
      if (!(cl instanceof JarClassLoader)) {
        throw new IllegalArgumentException("Can only transfer objects with a class that is " +
                "loaded by JarClassLoader, not with " +
                (cl != null ? cl.getClass().getName() : "<system>"));
      }
      JarFileManager.getSystemJarFileManager();
      fos.writeJarFileId(((JarClassLoader)cl).getJarFileId());
      fos.writeAgentSummary(new AgentSummary(agent));
      // A time already in agentTimeTable is reused, so saving an agent again keeps its first
      // arrival time.
      if (agentTimeTable.get(getUniqueAgentIdentifier(agent)) == null) {
      	long t = System.currentTimeMillis();
      	fos.writeLong(t);
      	agentTimeTable.put(getUniqueAgentIdentifier(agent), new Long(t));
      }
      else {
        fos.writeLong(((Long)agentTimeTable.get(getUniqueAgentIdentifier(agent))).longValue());
      }
      fos.writeObject(agent);
    } finally {
      fos.close();
    }
  }

  /** Gets agent as Agent object */
  private static Agent getAgentFromFile(File agentStore) throws IOException {
    TATPDataInputStream fis;

    fis = new TATPDataInputStream(new FileInputStream(agentStore));
    try {
      JarFileId jarFile;

      jarFile = fis.readJarFileId();
      JarClassLoader cl;
      // The jar must already be known to the system JarFileManager. A null loader means the
      // agent's classes cannot be loaded, and the read fails with IOException.
      cl = JarFileManager.getSystemJarFileManager().getClassLoader(jarFile);
      if (cl != null) {
          try {
            fis.readAgentSummary();
            Long l = new Long(fis.readLong());
            Agent a = (Agent)fis.readObject(cl);
            // The time from the file only fills a gap; a time already held in memory wins.
            if (agentTimeTable.get(getUniqueAgentIdentifier(a)) == null)
	          agentTimeTable.put(getUniqueAgentIdentifier(a), l);
            return a;
          } catch (ClassNotFoundException cnfe) {
            throw new IOException("Could not find class while deserializing agent " + cnfe);
          }
      } else {
        // Could not find classloader for this file
        throw new IOException("Could not find classloader for id: " + jarFile);
      }
    } finally {
      fis.close();
    }
  }

  /**
   * Appends three elements per agent to v: the JarFileId, the AgentSummary and the serialized
   * agent bytes. The class loader result is not checked, so agents whose jar is not yet loaded are
   * still returned.
   */
  private void getAgentBytesFromFile(File agentStore, Vector v) throws IOException {
    TATPDataInputStream fis;

    fis = new TATPDataInputStream(new FileInputStream(agentStore));
    try {
      JarFileId jarFileId;
      JarClassLoader cl;

      jarFileId = fis.readJarFileId();

      // Don't throw exception here. Let the consumer of this vector do
      // that when he actually tries to use the bytes.
      cl = JarFileManager.getSystemJarFileManager().getClassLoader(jarFileId);

      AgentSummary as = fis.readAgentSummary();
      Long l = new Long(fis.readLong());
      // The bytes are read before anything is added, so a file cut short adds nothing to v.
      byte [] agentBytes = fis.readObjectBytes();
      if (agentTimeTable.get(getUniqueAgentIdentifier(as)) == null)
        agentTimeTable.put(getUniqueAgentIdentifier(as), l);
      v.addElement(jarFileId);
      v.addElement(as);
      v.addElement(agentBytes);
    } finally {
      fis.close();
    }
  }

  public long arrivalTime(Agent agent) {
    return arrivalTime(getUniqueAgentIdentifier(agent));
  }

  /**
   * The table is looked up by the key exactly as given. Returns -1 when no time is known.
   */
  public long arrivalTime(String uniqueAgentID) {
    Long l;
    l = (Long)agentTimeTable.get(uniqueAgentID);
    if (l != null)
      return l.longValue();
    else
 	  return -1;
  }


  /**
   * Returns the agents (as bytes) that match the given key.
   * Agents cannot be deserialized properly until jar files have been loaded.
   */
  public synchronized Vector retrieveAsBytes(IndexKey theKey, String indexname)
          throws IOException {
    Vector indexes;
    Vector retVal;
    File agentFile;
    String agentFName;

    indexes = retrieveIndex(theKey, indexname);
    retVal = new Vector();

    // The result is flat, with three consecutive elements per agent (see getAgentBytesFromFile).
    for (Enumeration e = indexes.elements() ; e.hasMoreElements() ;) {
      agentFName = (String)e.nextElement();
      agentFile = new File(agentDir, agentFName);
      try {
        getAgentBytesFromFile(agentFile, retVal);
      } catch (IOException ioe) {
    	ioe.printStackTrace();
    	try {
    	  // An unreadable agent file is deleted and its entry dropped from the queried index, then
    	  // skipped.
    	  removeByAgentFileName(agentFName, theKey, indexname);
    	} catch (IOException ioe2) {
    	  // Nop, just ignore the exception. The desired effect has already been
    	  // taken place.
    	}
        // Most likely an I/O exception. Reading agents from file is very reliable.
        // Ignoring the agent here is ok (we will not have access to it).
        System.err.println("Ignoring exception while getting agentbytes from file: " + ioe);
      }
    }

    return retVal;
  }


  /**
   * Returns a Vector of AgentSummary's that match the given key.
   */
  public Vector retrieveSummaries(IndexKey theKey, String indexname)
          throws IOException {
    Vector indexes;
    Vector retVal;
    File agentFile;

    indexes = retrieveIndex(theKey, indexname);
    retVal = new Vector();

    // Unlike retrieve and retrieveAsBytes, a file that cannot be read makes the whole call fail,
    // and nothing is removed.
    for (Enumeration e = indexes.elements() ; e.hasMoreElements() ;) {
      agentFile = new File(agentDir, (String)e.nextElement());
      retVal.add(this.getAgentSummary(agentFile));
    }

    return retVal;
  }

  /**
   * Reads only the first two parts of the agent file, so no agent classes are needed.
   */
  private AgentSummary getAgentSummary(File agentFile) throws IOException {
    TATPDataInputStream fis;

    fis = new TATPDataInputStream(new FileInputStream(agentFile));
    try {
      fis.readJarFileId();
      return fis.readAgentSummary();
    } finally {
      fis.close();
    }
  }

  /** Returns a Vector of Agent objects that match the given key */
  public synchronized Vector retrieve(IndexKey theKey, String indexname)
          throws IOException {
    Vector indexes;
    ErrorVector retVal;
    File agentFile;
    String agentFName;
    indexes = retrieveIndex(theKey, indexname);
    // ErrorVector counts the entries that were dropped, so callers can tell an empty result from
    // failed reads.
    retVal = new ErrorVector();

    for (Enumeration e = indexes.elements() ; e.hasMoreElements() ;) {
      agentFName = (String)e.nextElement();
      agentFile = new File(agentDir, agentFName);
      try {
        retVal.addElement(getAgentFromFile(agentFile));
      } catch (IOException ioe) {
    	ioe.printStackTrace();
    	handleDeserializationException(retVal, agentFName, theKey, indexname, ioe);
      } catch (ClassCastException cce) {
    	cce.printStackTrace();
    	handleDeserializationException(retVal, agentFName, theKey, indexname, cce);
      } // Ignoring this agent
    }

    return retVal;
  }

  /**
   * Counts the failure, then deletes the agent file and its entry in the queried index. A failure
   * during that clean-up is ignored.
   */
  private void handleDeserializationException(ErrorVector retVal,
                                              String agentFName,
                                              IndexKey theKey,
                                              String indexname,
                                              Exception e) {
    retVal.incErrorEntries();
    try {
      removeByAgentFileName(agentFName, theKey, indexname);
    } catch (IOException ignoreThis) {
      // Nop, just ignore the exception. The desired effect has already been
      // taken place.
    }
    // Most likely an I/O exception. Reading agents from file is very reliable.
    // Ignoring the agent here is ok (we will not have access to it).
    System.err.println("Ignoring exception while deserializing and/or reading agent from file: " + e);
  }

  /**
   * Looks up the given key and returns the corresponding names.
   */
  private Vector retrieveIndex(IndexKey index, String indexName)
          throws IOException {
    DataInputStream dis;
    Vector retVal;
    File iDir;
    File iFile;
    String fileName;
    byte [] keyRead;
    int keyLen;
    byte [] indexKey;

    if (!validIndexName(indexName)) {
      throw new IOException("Invalid index name (contains non alfa-numeric or" +
              " dash or underscore character) : " + indexName);
    }

    retVal = new Vector();
    // This buffer is reused across records and grown when a stored key is longer than 200 bytes.
    keyRead = new byte[200];

    indexKey = index.getIndexKey();

    iDir = new File(indexDir, indexName);
    if (!iDir.exists()) {
      // There is no information on this index yet
      return retVal;
    }

    // A missing directory or file means nothing was filed under this key. The result is then an
    // empty Vector, not an error.
    iFile = new File(iDir, calculateIndexFileName(indexKey).concat(".idx"));

    if (!iFile.exists()) {
      // There is no information on this index yet
      return retVal;
    }

    dis = new DataInputStream(new FileInputStream(iFile));
    try {
      // Records are read until EOFException. readFully also throws that for a truncated record, so
      // a partial last record ends the scan quietly.
      while (true) {
        keyLen = dis.readInt();
        if (keyLen > keyRead.length) {
          keyRead = new byte[keyLen];
        }
        readFully(dis, keyRead, keyLen);
        fileName = dis.readUTF();
        // Check whether is the key requested; keys that fold alike may differ in length
        if (keyLen == indexKey.length && bytearrayCompare(indexKey, keyRead, keyLen)) {
          // bingo
          retVal.addElement(fileName);
        }
      }
    } catch (EOFException eof) {
      // Finished reading the file.
    } finally {
      try {dis.close();} catch (IOException ignore) {}
    }
    return retVal;
  }

  /**
   * Reads exactly n bytes into b, since one read may return fewer. End of stream before n bytes
   * gives EOFException.
   */
  private static void readFully(InputStream in, byte [] b, int n)
          throws IOException {
    int o;
    int numRead;

    o = 0;
    while (o < n) {
      numRead = in.read(b, o, n - o);
      if (numRead <= 0) {
        throw new EOFException();
      }
      o += numRead;
    }
  }

  /**
   * Compares the passed two bytearrays. If all of the first length
   * bytes are equal, this method returns true, false otherwise.
   */
  private static boolean bytearrayCompare(byte [] a, byte [] b, int length) {
    for (int i = 0 ; i < length ; i++) {
      if (a[i] != b[i]) {
        return false;
      }
    }
    return true;
  }


  public synchronized void remove(Agent theAgent, IndexKey [] keys,
                                  String [] indexes)
          throws IOException {
    remove(new AgentSummary(theAgent), keys, indexes);
  }

  /**
   * Needs exactly one agent map entry: none gives IOException, more than one gives
   * IllegalStateException. The agent's arrival time is cleared first. The agent is then dropped
   * from each given index and then from the agent map. Its file is deleted last, and a failed
   * delete is only logged.
   */
  private void remove(AgentSummary summaryAgent, IndexKey [] keys,
                      String [] indexes) throws IOException {
    Vector match;
    String uniqueAgentID = getUniqueAgentIdentifier(summaryAgent);
	agentTimeTable.remove(uniqueAgentID);
    {
      SimpleIndexKey id = new SimpleIndexKey(uniqueAgentID);
      match = retrieveIndex(id, AGENTMAPINDEX);
      if (match.size() > 1) {
        throw new IllegalStateException(
                "Agent unique ID maps to multiple file names, error!");
      }
      if (match.size() == 0) {
        throw new IOException("Trying to remove an agent that hasn't been stored");
      }
    }

    // indexes is read at the same positions as keys, so it needs at least keys.length entries.
    for (int i = 0 ; i < keys.length ; i++) {
      removeIndexName(keys[i], indexes[i], (String)match.elementAt(0));
    }
    removeIndexName(new SimpleIndexKey(uniqueAgentID), AGENTMAPINDEX, (String)match.elementAt(0));
    {
      File toRemove;

      toRemove = new File(agentDir, (String)match.elementAt(0));
      if (toRemove.delete()) {
        System.err.println("repos.remove: Agent also deleted");
      } else {
        System.err.println("repos.remove: Agent not deleted and file " + toRemove + " does " +
                           ((toRemove.exists()) ? "still " : "not ") + "exist.");
      }
    }
  }

  public synchronized void remove(Agent theAgent, IndexKey key, String indexName)
          throws IOException {
    remove(theAgent, new IndexKey[] {key}, new String[] {indexName});
  }

  /**
   * Removes an entry through the agents filename. This should be called
   * with great care, because it does not necessarily correspond to an
   * actual agent still present in the repository (due to corrupted files).
   */
  private void removeByAgentFileName(String agentFName, IndexKey key, String indexName)
          throws IOException {
    // 1. Remove entry in the index we're dealing with
    removeIndexName(key, indexName, agentFName);

    // 2. Delete the file itself
    File toRemove;

    // Unlike remove, this leaves the agent map entry and agentTimeTable untouched.
    toRemove = new File(agentDir, agentFName);
    if (toRemove.delete()) {
      System.err.println("repos.remove: Agent also deleted");
    } else {
      System.err.println("repos.remove: Agent not deleted");
    }
  }

  public synchronized void remove(AgentSummary summaryAgent, IndexKey key, String indexName)
          throws IOException {
    remove(summaryAgent, new IndexKey[] {key}, new String[] {indexName});
  }


  /**
   * For a record whose key equals the given one, decides whether removeIndexMatch drops it.
   */
  interface IndexMatcher {
    public boolean matches(String indexName, IndexKey theKey, String fileName);
  }


  /**
   * Removes the entries for the given key in the given index that are
   * accepted by the matcher.
   */
  private void removeIndexMatch(IndexKey index, String indexName,
                                IndexMatcher matcher) throws IOException {
    DataInputStream dis;
    DataOutputStream dos;
    File iDir;
    File realIndexFile;
    File tmpIndexFile;
    String fileName;
    byte [] keyRead;
    int keyLen;
    byte [] indexKey;

    if (!validIndexName(indexName)) {
      throw new IOException("Invalid index name (contains non alfa-numeric or" +
              " dash or underscore character) : " + indexName);
    }

    keyRead = new byte[200];

    indexKey = index.getIndexKey();

    iDir = new File(indexDir, indexName);
    if (!iDir.exists()) {
      // There is no information on this index yet
      return;
    }

    realIndexFile = new File(iDir, calculateIndexFileName(indexKey).concat(".idx"));
    if (!realIndexFile.exists()) {
      // The file has not been created yet
      return;
    }
    // Surviving records are copied to a temporary file next to the index file, which then replaces
    // it. If nothing survives, an empty .idx file remains.
    tmpIndexFile = new File(iDir, calculateIndexFileName(indexKey).concat(".out.tmp"));

    dis = new DataInputStream(new FileInputStream(realIndexFile));
    try {
      dos = new DataOutputStream(new FileOutputStream(tmpIndexFile));
    } catch (IOException ioe) {
      // Close the input stream if the output stream could not be opened.
      dis.close();
      throw ioe;
    }
    // At this point we have successfully opened both a input and output stream
    // Ensure that these streams are closed
    try {
      // A record is dropped only when its key matches and the matcher also accepts it; all other
      // records are copied unchanged.
      while (true) {
        keyLen = dis.readInt();
        if (keyLen > keyRead.length) {
          keyRead = new byte[keyLen];
        }
        readFully(dis, keyRead, keyLen);
        fileName = dis.readUTF();
        // Check whether is the key requested
        if (!(keyLen == indexKey.length && bytearrayCompare(keyRead, indexKey, keyLen) &&
              matcher.matches(indexName, index, fileName))) {
          // not matching, so copy to output stream
          dos.writeInt(keyLen);
          dos.write(keyRead, 0, keyLen);
          dos.writeUTF(fileName);
        }
      }
    } catch (EOFException eof) {
      // Finished copying the file.
    } finally {
      // We're done with the old files.
      // Ensure the filestreams are closed.
      try {dis.close(); dos.close();} catch (IOException ignore) {}
    }
    // Replace the new file.
    realIndexFile.delete();
    // Both streams are closed above before the delete and rename, since some platforms refuse to
    // delete or rename open files.
    tmpIndexFile.renameTo(realIndexFile);
  }

  /**
   * Drops every record with the given key, regardless of file name.
   */
  private void removeIndexKey(IndexKey index, String indexName)
          throws IOException {
    removeIndexMatch(index, indexName,
      new IndexMatcher() {
        public boolean matches(String indexName, IndexKey theKey, String fileName) {
          return true;
        }
      });
  }

  /**
   * Drops only the records for the given key that point to fileName.
   */
  private void removeIndexName(IndexKey index, String indexName,
                               final String fileName) throws IOException {
    removeIndexMatch(index, indexName,
      new IndexMatcher() {
        public boolean matches(String matchIndexName, IndexKey theKey, String entryFileName) {
          return fileName.equals(entryFileName);
        }
      });
  }

  /**
   * Returns a complete Vector of all index keys that are present for the given index.
   * Note 1: this is not retrieving the agents itself.
   * Note 2: this is not retrieving the unique agent ids for your pleasure.
   */
  public synchronized Vector getKeys(String indexName) throws IOException {
    // Keys are collected by reading every .idx file of the index, since a folded file name cannot
    // be turned back into its key.
    return listIndex(indexName);
  }


  /**
   * Returns a list of all the index keys that are stored under this index.
   * @see IndexKey#equals(Object)
   */
  private Vector listIndex(String indexName) throws IOException {
    Vector retVal;
    DataInputStream dis;
    String [] files;
    File iFile;
    File iDir;
    int keyLen;
    byte [] createKey;
    String fileName;
    IndexKey newKey;


    if (!validIndexName(indexName)) {
      throw new IOException("Invalid index name (contains non alfa-numeric or" +
              " dash or underscore character) : " + indexName);
    }

    retVal = new Vector();
    iDir = new File(indexDir, indexName);
    // Only .idx files count, which skips any .out.tmp files from removeIndexMatch.
    files = iDir.list(
      new FilenameFilter() {
      public boolean accept(File dir, String name) {
        if (name.endsWith(".idx")) {
          return true;
        } else {
          return false;
        }
      }
    }
    );
    // list returns null when the index directory does not exist.
    if (files == null) {
      // No directory listing (?) so we assume there are no files
      // to be found here.
      debug.println("Files equals null... no indexes to be found");
      return retVal;
    }

    for (int i = 0 ; i < files.length ; i++) {
      debug.println("ListIndex(keys) Processing file: " + files[i]);
      iFile = new File(iDir, files[i]);
      dis = new DataInputStream(new FileInputStream(iFile));
      try {
        while (true) {
          keyLen = dis.readInt();
          // A fresh array is needed per record, because each one becomes a SimpleIndexKey kept in
          // the result.
          createKey = new byte[keyLen];
          readFully(dis, createKey, keyLen);
          fileName = dis.readUTF();
          debug.println("ListIndex(keys) Found one (more) key that has agent " + fileName);
          newKey = new SimpleIndexKey(createKey);
          // Duplicate detection relies on the keys' equals, so an agent filed several times under
          // one key yields that key once. The lookup is linear, making the listing quadratic in
          // the number of distinct keys.
          if (retVal.indexOf(newKey) == -1) {
            retVal.addElement(newKey);
          } else {
            debug.println("But it is already present in the return list");
          }
        }
      } catch (EOFException eof) {
        // Finished reading the file.
      } finally {
        // Ensure the filestream is closed.
        try {dis.close();} catch (IOException ignore) {}
      }
    }
    return retVal;
  }

  /**
   * Writes two uppercase hex digits per byte, high half first, so the output is always twice the
   * input length. Masking after the shift removes sign extension, so byte -91 (0xA5) gives "A5".
   */
  public static String bytearrayToString(byte [] buf) {
    StringBuffer retVal;

    retVal = new StringBuffer(buf.length * 2);
    for (int i = 0 ; i < buf.length ; i++) {
      retVal.append(hexDigits[(buf[i] >> 4) & 0x0F]);
      retVal.append(hexDigits[buf[i] & 0x0F]);
    }
    return retVal.toString();
  }



  public long getArrivalTime(Agent agent) throws IOException {
    return arrivalTime(agent);
  }


  /**
   * Loads every agent listed in the agent map and removes those whose arrival time is before d.
   * Returns the summaries of the removed agents. Any unreadable agent file aborts the whole pass
   * with IOException.
   */
  public synchronized Vector removeAgentsOlderThan(Date d, String [] indexesToClean) throws IOException {
	// for every key, get all indexes and check when they were created.
	// deserializing agents....
	Vector retVal;

	retVal = new Vector();
	// check for every key.
	Vector entries = listIndex(AGENTMAPINDEX);
	for (int i = 0; i < entries.size(); i++) {
	  // now get all indexes....
	  Vector indexes = retrieveIndex((IndexKey)entries.get(i), AGENTMAPINDEX);
	  for(Enumeration ie = indexes.elements(); ie.hasMoreElements();) {
	    String agentLocation = (String)ie.nextElement();
	    File file = new File(agentDir, agentLocation);
	    Agent a = getAgentFromFile(file);
	    // now check the time and delete
	    if (getArrivalTime(a) < d.getTime()) {
		  // The summary must be read before remove deletes the file.
		  retVal.addElement(getAgentSummary(file));
	      remove(a, (IndexKey)entries.get(i), AGENTMAPINDEX);
		  // now remove each reference to the agent
		  for (int j = 0; j < indexesToClean.length; j++) {
			Vector keys = listIndex(indexesToClean[j]);
			for (int k = 0; k < keys.size(); k++) {
			  removeIndexName((IndexKey)keys.get(k), indexesToClean[j], agentLocation);
			}
		  }
	    }
	  }
	}

	return retVal;
  }

  /**
   * A Vector of retrieved agents, plus a count of entries that could not be read and were dropped.
   */
  public static class ErrorVector extends Vector {
	int errorEntries;

	public int getErrorEntries() {
	  return errorEntries;
	}

	public void setErrorEntries(int errorEntries) {
	  this.errorEntries = errorEntries;
	}

	public void incErrorEntries() {
	  ++errorEntries;
	}
  }

  public String toString() {
    return "FileRepository[dir=" + reposDir + "]";
  }

  File reposDir;
  File agentDir;
  File indexDir;

  /**
   * Only getInstance creates instances. Registration happens under the class lock that the static
   * getInstance methods also hold.
   */
  private FileRepository(File repositoryDir) {
    synchronized (FileRepository.class) {
	  reposDir = repositoryDir;
	  // Neither subdirectory is created here. store creates stored-agents, and storeIndex creates
	  // each index directory on first use.
	  agentDir = new File(repositoryDir, "stored-agents");
	  indexDir = new File(repositoryDir, "indexes");
	  instanceMap.put(reposDir, this);
	}
  }
}
