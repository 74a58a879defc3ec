package com.miralia.agent.classmanager;

import com.miralia.util.LogTopic;
import com.miralia.util.PublicKeys;
import com.miralia.util.MiraliaResource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Jar file management object.
 * Keeps a cache directory of jar files and hands out class loaders for them.
 * <p>
 * A cache consists of a set of pairs of files: the cache entry and a (possibly)
 * corresponding file for the storage of an ID for the cache entry.  The manager
 * also has a state consisting of a cache directory that can be given at
 * construction time, a set of supported hash algorithms, and a translation
 * table associating the ids of jar files with the files in the cache.
 * Warning: if two jar files are entered with the same hash algorithms and the
 * same <code>Id</code> value, then the first one is found.
 */
public class JarFileManager {
    /** Key for the class loader cache.
     * Combines a cache file with the parent class loader; the parent is
     * compared by identity.
     */
    private static class JarFileAndParentKey 
    {
        File file;
        ClassLoader parent;
        
        public boolean equals(Object o) {
            if (o.getClass() == this.getClass()) {
                JarFileAndParentKey j = (JarFileAndParentKey) o;
                return j.file.equals(file) && j.parent == parent;
            }
            else {
                return false;
            }
        }
        
        public int hashCode() {
            return file.hashCode() ^ System.identityHashCode(parent);
        }
        
        JarFileAndParentKey(File f, ClassLoader c) {
            file = f;
            parent = c;
        }
    }

    /** Debugging facility.
     */
    private static LogTopic debug = new LogTopic("JarFileManager");

    private static JarFileManager systemJarFileManager = null;

    /** System-wide directory for the cache of the system singleton JarFileManager.
     * Defaults to null, and can only be set before the system singleton is
     * created.
     */
    private static File systemCacheDirectory;

    /** Returns the system singleton JarFileManager, creating it on first use.
     */
    public static JarFileManager getSystemJarFileManager() {
        if (systemJarFileManager == null) {
            systemJarFileManager = new JarFileManager(systemCacheDirectory);
        }
        return systemJarFileManager;
    }

    /** Set the system-wide cache directory.
     * Throws when the system singleton already exists, or when the argument
     * is non-null and not a directory.
     */
    public static void setSystemCacheDirectory(File cacheDirectory) {
        if (systemJarFileManager != null)
            throw new IllegalStateException("SystemJarFileManager was already initialized");
        if (cacheDirectory != null && !cacheDirectory.isDirectory())
            throw new IllegalArgumentException("Argument does not point to a directory");
        systemCacheDirectory = cacheDirectory;
    }

    /** Table of supported hash algorithms.
     */
    final static String[] supportedHashalgs = {"SHA-1"};

    /** Maps JarFileId objects to the JarIdFile holding the cached jar.
     */
    private Hashtable   jarFileIdToFileMapping = new Hashtable();

    /** Directory where cached jar files are kept.
     */
    private File cacheDirectory;

    /** Maps JarFileAndParentKey objects to weak references to the
     * <code>JarClassLoader</code> created for them.
     */
    private Hashtable   fileToClassLoaderRefMapping = new Hashtable();

    /** Get JarFileId objects for contents of the miralia jar file cache.
     * Populates jarFileIdToFileMapping from the files contained in the cache,
     * by using each file's cache ID file.
     */    
    private void readPersistentEntries() {
        String[] cached_ids = cacheDirectory.list(
            new FilenameFilter() {
            public boolean accept(File d, String name) {
                return name.endsWith(".jfi");
            }
            }
            );
        /* Re-enter each jar file from the cache into the mappings.
         * On any error the entry and its id file are deleted and processing
         * continues with the next entry.
         */
        for (int i = 0; i < cached_ids.length; i++) {
            File cache_entry =
                new File(cacheDirectory,
                         cached_ids[i].substring(0,
                                                 cached_ids[i].length() -
                                                 ".jfi".length()));
            File cached_id = new File(cacheDirectory, cached_ids[i]);
            FileInputStream fin = null;
            DataInputStream idin = null;
            System.err.println("Trying to re-enter persistent jarfile "+cache_entry);
            FileInputStream cache_entry_in = null;
            try {
                fin = new FileInputStream(cached_id);
                idin = new DataInputStream(fin);
                cache_entry_in = new FileInputStream(cache_entry);
                byte[] cached_id_bytes = new byte[(int) cached_id.length()];
                idin.readFully(cached_id_bytes);
                JarFileId cur_id = JarFileId.fromBytes(cached_id_bytes);
                System.err.println("... with id: "+cur_id);
                idin.close();
                idin = null;
                
                /* Add mappings for the cache entry described in cur_id. */
                enterJarFileInternal(cache_entry, cache_entry_in,
                                     cur_id.getName(), cur_id.getVersion(),
                                     cur_id.getHashAlgorithm(),
                                     cur_id.getHashCode(),
                                     cur_id.getSignatureName(),
                                     cur_id.getSignature());
                try { cache_entry_in.close(); } catch (IOException ignore) {}
            }
            catch (Exception e) {
                try {
                    if (cache_entry_in != null) {
                        cache_entry_in.close();
                    }
                    if (idin != null) {
                        idin.close();
                    }
                    else if (fin != null) {
                        fin.close();
                    }
                }
                catch (IOException io) {
                }
                cached_id.delete();
                cache_entry.delete();
                e.printStackTrace(System.err);
                System.err.println("... but continuing");
            }
        }
    }

    /** Default parent class loader for new <code>JarClassLoader</code> objects.
     * When null, <code>JarClassLoader</code> is created without an explicit
     * parent.
     */
    private ClassLoader defaultParentClassLoader;

    public void setDefaultParentClassLoader(ClassLoader defaultClassLoader) {
        defaultParentClassLoader = defaultClassLoader;
    }

    public ClassLoader getDefaultParentClassLoader() {
        return defaultParentClassLoader;
    }

    /** Enters a local jarfile given by URL into the cache and the cache ID manager.
     * A host-less file URL pointing to an existing file is used in place
     * unless autoRemove is set; otherwise the contents are copied into the
     * cache.
     */
    public JarFileId enterLocalJarFile(URL url, String name, String version,
                                       String signatureName, byte[] signature,
                                       boolean autoRemove)
        throws IncorrectSignatureException, IOException
    {
        String host = url.getHost();
        if (autoRemove || !url.getProtocol().equals("file") ||
            (host != null && !host.equals(""))) {
            /* Copy the contents into the cache from a stream. */
            InputStream in = url.openStream();
            if (in == null)
                throw new IOException("Could not obtain InputStream for URL "+url);
            return enterLocalJarFile(in, name, version, signatureName, signature);
        }
        else {
            /* Local file: use it in place. */
            String file = url.getFile();
            File f = new File(file);
            if (f.exists()) {
                return enterLocalJarFile(autoRemove? null: f, name, version,
                                         signatureName, signature);
            }

            /* The file does not exist; copy into the cache from a stream. */
            InputStream in = url.openStream();
            if (in == null)
                throw new IOException("Could not obtain InputStream for URL "+url);
            return enterLocalJarFile(in, name, version,
                                     signatureName, signature);
        }
    }

    public JarFileId enterLocalJarFile(InputStream jar,
                                       String name, String version,
                                       String signatureName, byte[] signature)
        throws IncorrectSignatureException, IOException {
        try {
            return
                enterJarFileInternal(null, jar, name, version,
                                     null, null,
                                     signatureName, signature);
        }
        catch (IncorrectHashException e) {
            throw new RuntimeException("Received an exception that cannot occur according to the spec");
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Received an exception that cannot occur according to the spec");
        }
    }

    /** Enters a local jar file in place into the cache ID manager.
     */
    public JarFileId enterLocalJarFile(File jar,
                                       String name, String version,
                                       String signatureName, byte[] signature)
        throws IncorrectSignatureException, IOException {
        FileInputStream f = new FileInputStream(jar);
        try {
            return enterJarFileInternal(jar, f, name, version,
                                        null, null,
                                        signatureName, signature);
        }
        catch (IncorrectHashException e) {
            throw new RuntimeException("Received an exception that cannot occur according to the spec");
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Received an exception that cannot occur according to the spec");
        }
        finally {
            try { f.close(); } catch (IOException ignore) {}
        }
    }

    /** Enter a remote jarfile into the cache and the cache ID manager.
     * A signature name is required.
     */
    public synchronized JarFileId enterRemoteJarFile(InputStream jar,
                                                     String name, String version,
                                                     String hashAlgorithm, byte[] hashCode,
                                                     String signatureName, byte[] signatureValue)
        throws IncorrectHashException, IncorrectSignatureException,
               NoSuchAlgorithmException, IOException {
        /* A remote jar must be signed. */
        if (signatureName == null)
            throw new IncorrectSignatureException("No signatureName present");
        return enterJarFileInternal(null,
                                    jar,
                                    name, version,
                                    hashAlgorithm, hashCode,
                                    signatureName, signatureValue);
    }

    /** Returns an array of MessageDigest objects for the provided algs.
     */
    private MessageDigest[] getDigestsForAlgorithms(String[] algs)
        throws NoSuchAlgorithmException {
        MessageDigest[] digests = new MessageDigest[algs.length];
        for (int i = 0; i < digests.length; i++) {
            try {
                digests[i] = MessageDigest.getInstance(algs[i]);
            }
            catch (NoSuchAlgorithmException e) {
                /* NoSuchAlg here indicates a configuration error in JarFileManager. */
                throw new InternalError("Configuration error in JarManager.java a " +
                                        "hash algorithm that is listed as supported in " +
                                        " JarManager.java is not recognized by the " +
                                        "java.security provider architecture.");
            }
        }
        return digests;
    }

    /** Updates the digests and checks the signature over the JAR stream,
     *  copying the JAR data into the file cachedJarFile when cacheOutput is set.
     *
     * @return false when the signature cannot be checked or does not verify.
     * @throws IOException on read or write errors.
     */
    private boolean updateDigestsAndCheckSignAndCopy(MessageDigest[] digests,
                                                     File cachedJarFile,
                                                     InputStream jarFileInputStream,
                                                     String signatureName, byte[] signatureValue,
                                                     boolean cacheOutput) throws IOException {
        Signature sig = null;
        if (signatureName != null) {
            String keyName = "jar-sign-keys."+signatureName;
            PublicKey key = PublicKeys.get(keyName);
            if (key == null) {
                debug.println("Public key " + keyName +
                              " not found, " +
                              "refusing jarfile.");
                return false;
            }
            
            /* New signature - empty as of yet. */
            try {
                sig = Signature.getInstance("SHA1withDSA");
            }
            catch (NoSuchAlgorithmException e) {
                debug.println("SHA1withDSA algorithm not available, not accepting jarfile: "+
                              e);
                return false;
            }
            try {
                sig.initVerify(key);
            }
            catch (InvalidKeyException e) {
                debug.println("Key named " + signatureName + " is not a " +
                           "proper DSA public key." +
                           " - rejecting jarfile.");
                return false;
            }
        }
        
        FileOutputStream cachedJarFileOutputStream = null;
        if (cacheOutput) {
            cachedJarFileOutputStream = new FileOutputStream(cachedJarFile);
        }
        try {
            byte[] buf = new byte[1024];
            int i = jarFileInputStream.read(buf);
            while (i > 0) {
                /* Update the message digests. */
                for (int j = 0; j < digests.length; j++) {
                    digests[j].update(buf, 0, i);
                }
                if (signatureName != null) {
                    /* Update the signature object. */
                    try {
                        sig.update(buf, 0, i);
                    }
                    catch (SignatureException e) {
                        debug.println("Exception that shouldn't occur according to the " +
                                      "spec since the signature object is correctly " +
                                      "initialized; rejecting jarfile anyway." + e);
                        return false;
                    }
                }
                if (cacheOutput) {
                    /* Write this buffer to the cached file. */
                    cachedJarFileOutputStream.write(buf, 0, i);
                }
                i = jarFileInputStream.read(buf);
            }
        }
        catch (IOException e) {
            /* Close the file before throwing, and delete the file. */
            if (cacheOutput) {
                try {
                    cachedJarFileOutputStream.close();
                } catch (IOException e2) { }
                cachedJarFile.delete();
            }
            throw e;
        }
        finally {
            /* Close the stream on the cached file. */
            if (cacheOutput) {
                try {
                    cachedJarFileOutputStream.close();
                } catch (IOException e) { }
            }
        }
            
        /* Check the signature. */
        try {
            if (!(signatureName == null || sig.verify(signatureValue))) {
                /* Signature doesn't pass verify test; drop the cached copy. */
                if (cacheOutput) {
                    cachedJarFile.delete();
                }
                debug.println("Signature doesn't pass verify test");
                return false;
            }
            return true;
        }
        catch (SignatureException e) {
            debug.println("Exception in verification of signature: "+e);
            return false;
        }
    }

    /** Enters a jar file into the cache and the id mappings.
     * When jar is null, the stream is copied into a new temporary cache file
     * and its id is written to a companion ".jfi" file.
     */
    private synchronized JarFileId enterJarFileInternal(File jar,
                                                        InputStream jarFileStream,
                                                        String name, String version,
                                                        String hashAlgorithm,
                                                        byte[] hashCode,
                                                        String signatureName,
                                                        byte[] signatureValue)
        throws IncorrectHashException, IncorrectSignatureException,
               NoSuchAlgorithmException, IOException
    {
        boolean nonpersistent_jar = false;
        File note_present_jar = null;

        /* Reject unsupported hash algorithms. */
        if (hashAlgorithm != null &&
            !isAlgSupported(hashAlgorithm)) {
            throw new NoSuchAlgorithmException(hashAlgorithm);
        }
        /* Check whether the jar file is already present. */
        if (hashAlgorithm != null) {
            JarFileId cand = new JarFileId(name, version,
                                           hashAlgorithm, hashCode);
            if (jarFileIdToFileMapping.get(cand) != null) {
                /* Return the old id. */
                debug.println("Jarfile already in cache, returning old id [1]");
                return cand;
            }
        }
        /* File does not have a cache file. */
        if (jar == null) {
            nonpersistent_jar = true;
            jar = File.createTempFile("cache-"+fileNamePart(name)+"-"+
                                      fileNamePart(version)+"-",
                                      ".jar",
                                      cacheDirectory);
            debug.println("Creating temp file for copying in: "+jar);
            note_present_jar = new File(jar.getAbsolutePath().concat(".jfi"));
        }
        /*
         * Start computing digests and copy input jar file into a file
         * in the cache folder.
         */
        MessageDigest[] digests = getDigestsForAlgorithms(supportedHashalgs);
        /* Reject the jar if the signature check fails. */
        if (!updateDigestsAndCheckSignAndCopy(digests, jar, jarFileStream,
                                              signatureName, signatureValue,
                                              nonpersistent_jar)) {
            throw new IncorrectSignatureException("Signature is not recognized");
        }
        debug.println("Signature was correctly checked");
        JarFileId[] ids = new JarFileId[digests.length];
        /* Initialize and enter JarFileId objects. */
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new JarFileId(name, version,
                                   supportedHashalgs[i],
                                   digests[i].digest(),
                                   signatureName,
                                   signatureValue);
            if (hashAlgorithm != null &&
                ids[i].hashalg.equals(hashAlgorithm) &&
                !ids[i].hashcodeEquals(hashCode)) {
                throw new IncorrectHashException("JarFileId: "+ids[i]);
            }
            if (jarFileIdToFileMapping.get(ids[i]) != null) {
                /* Return the old id. */
                debug.println("Jarfile already in cache, returning old id [2]");
                /* Delete the temporary copy if present. */
                if (nonpersistent_jar) {
                    jar.delete();
                }
                return ids[i];
            }
        }
        /* No collision so far, so enter ids for the new file. */
        if (note_present_jar != null) {
            FileOutputStream id_out = new FileOutputStream(note_present_jar);
            try {
                id_out.write(ids[0].getBytes());
            }
            finally {
                try { id_out.close(); } catch (IOException ignore) {}
            }
        }
        makeJarFileIdsToFileMapping(ids, jar);
        return ids[0];
    }

    /** Returns s with every character other than a letter, digit, '.', '-'
     * or '_' replaced by '_', for use within a single file name.
     */
    private static String fileNamePart(String s) {
        String v = String.valueOf(s);
        StringBuffer b = new StringBuffer(v.length());
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_')
                b.append(c);
            else
                b.append('_');
        }
        return b.toString();
    }

    /** Make the File entries point to JarIdFiles that contain the ids values. */
    private void makeJarFileIdsToFileMapping(JarFileId[] ids, File jarFile) {
        JarIdFile f = new JarIdFile(jarFile, ids);
        for (int i = 0; i < ids.length; i++) {
            jarFileIdToFileMapping.put(ids[i], f);
        }
    }

    /** Say TRUE if the hash algorithm alg is supported by this JarFileManager.
     */
    private boolean isAlgSupported(String alg) {
        int i = 0;
        while (i < supportedHashalgs.length &&
               !supportedHashalgs[i].equals(alg)) {i++;}
        return (i != supportedHashalgs.length);
    }

    /** Return an InputStream on a cached file, or null if none exists.
     */
    public InputStream findJarFile(String name, String version,
                                   String hashAlgorithm, byte[] hashCode)
        throws NoSuchAlgorithmException, IOException {
        if (!isAlgSupported(hashAlgorithm))
            throw new NoSuchAlgorithmException(hashAlgorithm);
        JarFileId id = new JarFileId(name, version, hashAlgorithm, hashCode);
        JarIdFile f = findJarFile(id);
        if (f != null) {
            try {
                return new FileInputStream(f);
            }
            catch (FileNotFoundException e) {
                /* Erase the mapping. */
                jarFileIdToFileMapping.remove(id);
                return null;
            }
        }
        return null;
    }

    /** Fetch the JarIdFile instance for id from jarFileIdToFileMapping,
     * or return null if no such entry exists.
     */
    public JarIdFile findJarFile(JarFileId id) {
        return (JarIdFile) jarFileIdToFileMapping.get(id);
    }

    /** Read the entire jar file from cache, or return null if none exists.
     */
    public byte[] readJarFile(JarFileId id) 
          throws IOException {
        JarIdFile f = findJarFile(id);
        if (f == null) {
            return null;
        }
        /* Read the entire file into memory. */
        RandomAccessFile in = new RandomAccessFile(f, "r");
        try {
            byte[] store = new byte[(int) in.length()];
            in.readFully(store);
            in.close();
            return store;
        }
        finally {
            try { in.close(); } catch (IOException ignore) {}
        }
    }

    /** Loads all classes of the cached jar file with its class loader.
     */
    public boolean loadAllClasses(JarFileId id) {
        return loadAllClasses(id, getClassLoader(id));
    }

    /** Loads all classes of the cached jar file with the given class loader.
     * Returns false when the jar or the loader is missing or the jar cannot
     * be opened.
     */
    public boolean loadAllClasses(JarFileId id, ClassLoader loader) {
        JarIdFile f = findJarFile(id);
        if (f == null || loader == null)
            return false;
        ZipFile zf = null;
        try {
            zf = new ZipFile(f);
        } catch (IOException e) {return false;}

        Enumeration enumeration = zf.entries();
        while (enumeration.hasMoreElements()) {
            String entry_name = ((ZipEntry) enumeration.nextElement()).getName();
            if (entry_name.endsWith(".class")) {
                String class_name = entry_name.substring(0,
                    entry_name.length() - ".class".length()).replace('/', '.');
                System.out.println("LoadAllClasses found "+entry_name+"/"+class_name);
                try {
                      loader.loadClass(class_name);
                } catch (Exception e) {
                      debug.println("Failed to load class "+class_name+" ["+e+"]");
                }
            }
        }
        return true;
    }


    /** Return a class loader for the indicated cache file. */
    public JarClassLoader getClassLoader(JarFileId id) {
        return getClassLoader(id, defaultParentClassLoader);
    }

    /** Return a class loader for the indicated cache file.
     * Loaders are cached weakly per cache file and parent class loader.
     * Returns null if the id is unknown or its cache file no longer exists.
     */
    public JarClassLoader getClassLoader(JarFileId id,
                                         ClassLoader parentClassLoader) {
        File cacheFile = findJarFile(id);
        if (cacheFile == null) {
            return null;
        }
        JarFileAndParentKey key =
            new JarFileAndParentKey(cacheFile, parentClassLoader);
        if (!cacheFile.exists()) {
            jarFileIdToFileMapping.remove(id);
            fileToClassLoaderRefMapping.remove(key);
            return null;
        }
        /* Reuse a loader that is still referenced. */
        WeakReference ref = (WeakReference) fileToClassLoaderRefMapping.get
            (key);
        if (ref != null) {
            JarClassLoader loader = (JarClassLoader) ref.get();
            if (loader != null) {
                return loader;
            }
            fileToClassLoaderRefMapping.remove(key);
        }
        /* No loader exists yet, so make a new one and return it. */
        try {
            JarClassLoader loader;
            if (parentClassLoader == null)
                  loader = new JarClassLoader(id, cacheFile.toURL());
            else
                  loader = new JarClassLoader(id, cacheFile.toURL(),
                                               parentClassLoader);
            fileToClassLoaderRefMapping.put(key, new WeakReference(loader));
            return loader;
        }
        catch (MalformedURLException e) {
            throw new RuntimeException("Erroneous standard library threw this exception: "+e);
        }
    }

    /** Creates a JarFileManager object using the arg as cache directory.
     * If cacheDirectory is null, use default (miralia pref folder + "/JarFileCache")
     * <p>
     * Throws IllegalArgumentException when the directory is not a directory.
     */
    public JarFileManager(File cacheDirectory) {
        if (cacheDirectory != null && !cacheDirectory.isDirectory())
            throw new IllegalArgumentException("Argument does not point to a directory");
        if (cacheDirectory == null) {
            cacheDirectory = new File(MiraliaResource.getMiraliaPrefFolder(),
                                      "JarFileCache");
            cacheDirectory.mkdirs();
            if (!cacheDirectory.isDirectory()) {
                throw new IllegalArgumentException("Default cache location ("+
                                                   cacheDirectory+
                                                   ") is not a directory");
            }
        }
        this.cacheDirectory = cacheDirectory;
        readPersistentEntries();
    }
}
